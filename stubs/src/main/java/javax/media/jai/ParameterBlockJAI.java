/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;
import java.util.Map;

/**
 * The sources and named parameters of an operation.
 */
public class ParameterBlockJAI extends ParameterBlock {

    private static final long serialVersionUID = 1L;

    private final String operationName;
    private final Map<String, Object> named = new HashMap<String, Object>();

    public ParameterBlockJAI(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    /**
     * Unlike JAI, undefined parameter names are accepted.
     */
    public ParameterBlockJAI setParameter(String name, Object value) {
        named.put(name.toLowerCase(), value);
        return this;
    }

    public Object getObjectParameter(String name) {
        return named.get(name.toLowerCase());
    }
}
