/*
 * Validates and runs a "first" script tag, which may be written under any of four prefixed names.
 * The constructor validates the parent, requires it to be a call or enum element, and rejects any
 * attributes. accept runs each child element's Executable in order between begin/enter and end on
 * the ScriptContext; a QueryException is reported through onError and then rethrown.
 */
package TelnoLin;

import java.util.Enumeration;

public class FirstTagHandler implements Executable
{
    static final TagNames FIRST_TAG = new TagNames("first", "rsb:first", "api:first", "arc:first");

    private String name = null;
    private ElementNode element;

    public FirstTagHandler(ElementNode element) throws ValidationException
    {
        this.element = element;
        // The error messages below are built from the name returned here, qualified with call and
        // enum.
        this.name = FIRST_TAG.nameOf(element);

        ScriptValidator.validate(this.element.getParent());
        if (!(this.element.getParent().element instanceof CallElement) && !(this.element.getParent().element instanceof EnumElement))
        {
            throw new ValidationException(
                    getName(),
                    getName() + " can only be within " +
                        TagNames.qualify(getName(), "call") + " or " +
                        TagNames.qualify(getName(), "enum") + ".",
                    this.element);
        }

        if (element.attributes != null && element.attributes.size() != 0)
        {
            throw new ValidationException(getName(), getName() + " should not have any attributes.", this.element);
        }
    }

    @Override
    public void accept(ScriptContext ctx) throws QueryException
    {
        ctx.begin(this.element.label);
        ctx.enter(this);

        try
        {
            for (Enumeration e = this.element.getChildren().elements(); e.hasMoreElements();)
            {
                Executable value = (Executable) ((ElementNode) e.nextElement()).element;
                // Children whose element is null are skipped rather than run.
                if (value != null)
                    value.accept(ctx);
            }
        }
        catch (QueryException e)
        {
            ctx.onError(this, e);
            throw e;
        }
        finally
        {
            // end runs whether the children succeed or fail, pairing with enter above.
            ctx.end(this);
        }
    }

    public String getName()
    {
        return name;
    }
}
