package TelnoLin;

/**
 * rsb:finally inside rsb:try: its elements run after the try's, whether they failed or not.
 */
public class FinallyBlock {

    private final ElementNode element;

    public FinallyBlock(ElementNode element) {
        this.element = element;
    }

    public void run(ScriptContext context) throws ActionException {
        ScriptFile.runChildren(element, context);
    }
}
