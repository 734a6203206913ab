/*
 * Binds an element to the context it should run in, together with an optional variable frame.
 * print and resolve push the frame onto the context's stack, run the element and pop the frame
 * again, so the frame's values shadow outer ones only while the element runs. Without a frame, the
 * element runs in the context unchanged.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;

/**
 * VDFフレームが添付されたVDFエレメント
 */
public class VDFClosure {
    private VDFElement element;
    private VDFContext context;
    private Map frame;

    /**
     * VDFが放り込まれたクロージャの作成
     * @param vdf VDF
     * @param context VDFのコンテキスト
     * @param frame フレーム
     */
    public VDFClosure(VDF vdf, VDFContext context, Map frame) {
        // Wraps the whole view by closing over the VDF's root element.
        this (vdf.getRoot(), context, frame);
    }

    /**
     * VDFElementをクロージャにする
     * @param element VDFElement
     * @param context VDFのコンテキスト
     * @param frame フレーム
     */
    public VDFClosure (VDFElement element, VDFContext context, Map frame) {
        this.element = element;
        this.context = context;
        this.frame = frame;
    }

    /**
     * 出力を行う
     * @param pout 出力先のWriter
     */
    public void print (Writer pout)
        throws VDFException, DSWebException, IOException {
        // The push and pop bracket the element's output, so names in frame are visible to lookup
        // only during this call.
        if (frame != null) {
            context.pushStackFrame(frame);
            element.print(pout, context);
            context.popStackFrame();
        }
        else {
            element.print(pout, context);
        }
    }

    /**
     * resolveを行う。
     * @return 結果の文字列
     */
    public String resolve() throws VDFException, DSWebException {
        String result;
        if (frame != null) {
            context.pushStackFrame(frame);
            result = element.resolve(context);
            context.popStackFrame();
        }
        else {
            result = element.resolve(context);
        }

        return result;
    }
}
