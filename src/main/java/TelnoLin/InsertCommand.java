/*
 * Statement subclass that sets its keyword to INSERT in both constructors; clone copies this
 * statement's state into an instance built with null options.
 */
package TelnoLin;

public class InsertCommand extends AbstractStatement
{
    public InsertCommand(Options qos)
    {
        super( qos );
        keyword = "INSERT";
    }

    /**
     * Instantiates a new insert command.
     */
    public InsertCommand( Session session, Options qos ) throws Exception
    {
        super(session, qos);
        keyword = "INSERT";
    }

    @Override
    public Object clone()
    {
        InsertCommand stmt = new InsertCommand(null);
        stmt.copyFrom(this);
        return( stmt );
    }
}
