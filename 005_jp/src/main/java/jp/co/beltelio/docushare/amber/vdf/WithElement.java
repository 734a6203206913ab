/*
 * Implements the with element. At parse time the ref attribute is compiled into an expression
 * tree. At render time that expression is evaluated, and its value is bound in a new scope frame
 * pushed on the context while the children run. Without a name attribute the value is bound under
 * the key __default_object__, otherwise under the given name. print writes the children to the
 * writer and resolve returns their text; both pop the frame once the children finish.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.SimpleNode;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

class WithElement extends VDFElement {

    public static final boolean locationTracing = false;
    public static final String TAG_NAME = "with";
    public static String[] requiredAttrNames = {"ref"};
    public static String[] optionalAttrNames = {"name"};
    private String name;
    private SimpleNode refNode;

    public WithElement(Attributes attr, VDFAttributeParser vdfAttributeParser)
            throws VDFParseException {
        super();
        checkAttributes(TAG_NAME, requiredAttrNames, optionalAttrNames, attr);

        // ref is required by checkAttributes, so getIndex finds it. The shared parser is
        // reinitialized with this text before parsing, and a ParseException is rethrown as
        // VDFParseException.
        String ref = attr.getValue(attr.getIndex("ref"));
        vdfAttributeParser.ReInit(ref);
        try {
            refNode = vdfAttributeParser.parseRefAttribute();
        } catch (ParseException e) {
            throw new VDFParseException(e);
        }

        int index = attr.getIndex("name");
        if (index >= 0) {
            name = attr.getValue(index);
        } else {
            name = null;
        }
    }

    @Override
    public String getName() {
        return TAG_NAME;
    }

    @Override
    public void print(Writer pout, VDFContext context) throws VDFException, DSWebException, IOException {
        try {
            HashMap scope = new HashMap();
            EvaluatingVisitor visitor = new EvaluatingVisitor(context);
            // The expression is evaluated anew on each call, so the bound value reflects the
            // context at render time, not at parse time.
            Object defaultObject = refNode.accept(visitor, null);

            if (name == null) {
                scope.put("__default_object__", defaultObject);
            } else {
                scope.put(name, defaultObject);
            }
            // The frame is pushed before the children run so lookups inside them see the binding;
            // the pop afterwards restores the enclosing scope.
            context.pushStackFrame(scope);
            printChildren(pout, context);

            context.popStackFrame();
        } catch (VDFException e) {
            throw reportProblem(e);
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }

    @Override
    public String resolve(VDFContext context)
            throws VDFException, DSWebException {
        try {
            HashMap scope = new HashMap();
            EvaluatingVisitor visitor = new EvaluatingVisitor(context);

            // Evaluation and binding match print, so print and resolve expose the same name to the
            // children.
            Object defaultObject = refNode.accept(visitor, null);

            if (name == null) {
                scope.put("__default_object__", defaultObject);
            } else {
                scope.put(name, defaultObject);
            }
            context.pushStackFrame(scope);

            String result = resolveChildren(context);

            context.popStackFrame();

            return result;
        } catch (VDFException e) {
            throw reportProblem(e);
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }
}
