/*
 * Carries everything a view needs while it renders: the VDF, the caller's session and request, and
 * a stack of variable frames. The constructor places the VDF's definitions at the bottom of the
 * stack, and closures push and pop further frames around nested output. lookup searches from the
 * top frame down, so inner frames shadow outer ones. Other methods pass queries through to the
 * VDF, session or request.
 */
package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.util.Map;
import java.util.Stack;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.ProblemTracker;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFRequest;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

/**
 * VDFのコンテキストです。
 *
 */
public class VDFContext {
    /**
     * デフォルトオブジェクトのキー
     */
    public static final String DEFAULT_OBJECT = "__default_object__";

    private final VDFSession environment;
    private final VDFRequest requestObject;
    private final VDF vdf;
    /**
     * Frame stack of Maps; the bottom frame is always the definitions map pushed in the
     * constructor.
     */
    private Stack frames;

    /**
     * VDFからVDFContextを生成します。
     * @param vdf VDF
     */
    public VDFContext(VDF vdf, VDFSession environment,
                      VDFRequest requestObject) {

        this.vdf = vdf;
        this.frames = new Stack();
        // The definitions form the outermost scope, so names pushed later by closures override
        // them.
        frames.push(vdf.getDefinitions());
        this.environment = environment;
        this.requestObject = requestObject;
    }

    // フレームを積み上げる for closure
    public void pushStackFrame(Map frame) {
        frames.push(frame);
    }

    // 積み上げたフレームを戻す for closure
    public void popStackFrame() {
        frames.pop();
    }

    /**
     * 指定の名前の引数の値をローカル変数から検索します。
     * @param id 変数
     * @return 値、しなければnull
     */
    public Object lookup(String id) {
        // Scans from the newest frame to the oldest. For example, with frames [definitions,
        // {x=1}], lookup("x") returns 1 even if definitions also holds x; a key mapped to null
        // counts as absent, and the search continues.
        int k = frames.size();
        for (int i = k-1; i >= 0; i--) {
            Map frame = (Map) frames.get(i);
            Object object = frame.get(id);
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    VDFAttributeParser getVDFAttributeParser() {
        return environment.getVDFAttributeParser();
    }

    /**
     * 指定の名前のDefineElementを返します。
     * @param id id 名
     * @return DefineElement、なければnull
     */
    public DefineElement lookupDefinition(String id) {
        // Reads the definitions map directly, so frames pushed by closures cannot hide a
        // definition.
        return (DefineElement) vdf.getDefinitions().get(id);
    }

    VDFRequest getRequestObject() {
        return requestObject;
    }

    VDF getVDF() {
        return vdf;
    }

    /**
     * 指定のエレメント内がCDATAセクションになるかを返します。
     * @param element エレメント名
     * @return CDATAセクションになるならtrue ならないならfalse.
     */
    public boolean isCDataSectionElement(String element) {
        return vdf.isCDataSectionElement(element);
    }

    public String toString() {
        return frames.toString();
    }

    /**
     * DSSession を返します。
     * @return DSSession
     */
    public DSSession getDSSession() {
        return environment.getDSSession();
    }

    /**
     * DSHandle を返します。
     * @return DSHandle
     */
    public DSHandle getHandle() {
        // A missing handle, or the literal "None", yields null instead of a DSHandle.
        String handleStr = requestObject.handle();
        if (handleStr != null && !handleStr.equals("None")) {
            return new DSHandle(handleStr);
        }
        return null;
    }

    /**
     * 指定の名前のVDFを返します。
     * @param vdfName VDF名
     * @return VDF
     */
    public VDF lookupVDF(String vdfName)
        throws VDFException, DSWebException {

        return environment.lookupVDF(vdfName);
    }

    public VDFSession getEnvironment() {
        return environment;
    }

    /**
     * ProblemTrackerをVDFSessionに追加します。
     * @param tracker ProblemTracker
     */
    public void traceLocation( ProblemTracker tracker ) {
        environment.traceLocation( tracker );
    }
}
