package TelnoLin;

/**
 * rsb:catch code="pattern" inside rsb:try: takes an error whose code matches the pattern ("*" when
 * absent; * and ? as wildcards) and runs its elements with "code" and "message" of the error in
 * the item "_error".
 */
public class Catcher {

    private final ElementNode element;
    private final String code;
    private ActionException error;
    private boolean handles;

    public Catcher(ElementNode element) {
        this.element = element;
        this.code = element.getAttribute("code") == null ? "*" : element.getAttribute("code");
    }

    public void setError(ActionException error) {
        this.error = error;
        this.handles = StringUtils.matchesWildcard(error.getCode(), code, false);
    }

    public void execute(ScriptContext context) throws ActionException {
        if (!handles)
            return;
        ColumnRecord item = context.getItem("_error");
        item.set("code", error.getCode());
        item.set("message", error.getMessage());
        ScriptFile.runChildren(element, context);
    }

    public boolean handles() {
        return handles;
    }
}
