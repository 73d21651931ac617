/*
 * Runs scripts through the interpreter and checks the items they push. run registers two test
 * commands in an OperationSet and opens a ScriptEngine context. It attaches a ResultCollector as
 * responder, applies the inputs as input parameters, loads the script text as test.rsd, executes
 * it and returns the collected rows. builtIn fetches a script's text from the Parquet provider's
 * SystemTableCatalog. The job test does not use run: it creates a Job from a fresh context and
 * pulls its items one at a time.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The interpreter rules the jobs rest on, run on the built-in scripts of SystemTableCatalog where
 * they use them: set/check and substitutions, call with out items, info items, a job's items and
 * error, and try/catch with the error of an unknown operation.
 */
class ScriptInterpreterTest {

    /**
     * The opening tag of each inline script, which declares the rsb prefix; every inline script
     * closes with </rsb:script>.
     */
    private static final String NS = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">";

    /** Stands for utiladoCloudOAuth: outputs one item with each of its inputs. */
    public static class OAuth implements Command {
        @Override
        public void execute(ActionContext context) throws ActionException {
            // Each input name becomes an output of the same name, and the single commit emits one
            // item holding all of them.
            for (String n : context.getInputs().getNames())
                context.set(n, context.getProperty(n));
            context.commit();
        }

        @Override
        public String getName() {
            return "utiladoCloudOAuth";
        }
    }

    /** Outputs the items n=1, n=2, n=3. */
    static class Three implements Command {
        @Override
        public void execute(ActionContext context) throws ActionException {
            // A commit after each set emits three separate items, with n equal to 1, 2 and 3.
            for (int i = 1; i <= 3; i++) {
                context.set("n", String.valueOf(i));
                context.commit();
            }
        }

        @Override
        public String getName() {
            return "three";
        }
    }

    private static List<ColumnRecord> run(String script, Hashtable inputs) throws ActionException {
        OperationSet ops = new OperationSet();
        ops.add("utiladoCloudOAuth", OAuth.class);
        ops.add("three", Three.class);
        // openContext returns the context as an ActionContext; the cast gives access to the
        // session that the responder and inputs are attached to.
        ScriptContext session = ((ScriptCaller) new ScriptEngine(null, null, ops, 2).openContext()).getSession();
        ResultCollector collector = new ResultCollector();
        session.addResponder(new ResponderAdapter(collector));
        // The inputs are applied to the session before the script runs, so the script can read
        // them as _input items.
        ConnectionSettings4.applyInputParameters(session, inputs);
        ScriptFile file = new ScriptFile(null);
        file.load(null, "test.rsd", script, null, null);
        file.execute(session);
        return collector.getRows();
    }

    private static String builtIn(String name) throws ActionException {
        return SystemTableCatalog.forProvider("Parquet").findScript(name);
    }

    @Test
    void checkGuardsSetAndSubstitutionsFillIn() throws Exception {
        Hashtable inputs = new Hashtable();
        inputs.put("AccessType", "OFFLINE");
        // Only AccessType is given, so the pushed item carries it as OAuthParam:access_type and
        // leaves OAuthParam:scope unset.
        List<ColumnRecord> rows = run(builtIn("GETOAUTHACCESSTOKEN.RSB"), inputs);
        assertEquals(1, rows.size());
        assertEquals("OFFLINE", rows.get(0).get("OAuthParam:access_type"));
        assertNull(rows.get(0).get("OAuthParam:scope"));
        assertEquals("GetOAuthAccessToken", rows.get(0).get("operation"));

        inputs.put("Path", "/data/sales/orders.parquet");
        // The Java escapes put \[x\] into the script, which prints a literal [x]; an unclosed
        // "[open" stays as text. CharReplace turns OFFLINE into OFF-LINE.
        rows = run(NS + "<rsb:set attr=\"out.file\" value=\"file: [_input.Path | FileNameExtractor] \\[x\\]\" />"
                + "<rsb:set attr=\"wrapped\" value=\"[_input.AccessType | CharReplace('L', '-')]\" />"
                + "<rsb:set attr=\"open\" value=\"[_input.AccessType] [open\" />"
                + "<rsb:push item=\"_input\" /></rsb:script>", inputs);
        assertEquals("file: orders.parquet [x]", rows.get(0).get("out.file"));
        assertEquals("OFF-LINE", rows.get(0).get("wrapped"));
        assertEquals("OFFLINE [open", rows.get(0).get("open"));
    }

    @Test
    void callRunsItsElementsForEachOutItemAndFirstOnlyOnce() throws Exception {
        // The call body runs once per item that three outputs, and rsb:first only for the first.
        // The pushed items drop the "o." prefix, so the keys are "label" and "first".
        List<ColumnRecord> rows = run(NS + "<rsb:call op=\"three\" out=\"o\">"
                + "<rsb:first><rsb:set attr=\"o.first\" value=\"yes\" /></rsb:first>"
                + "<rsb:set attr=\"o.label\" value=\"item [o.n]\" /><rsb:push item=\"o\" /></rsb:call></rsb:script>", new Hashtable());
        assertEquals(3, rows.size());
        assertEquals("item 3", rows.get(2).get("label"));
        assertEquals("yes", rows.get(0).get("first"));
        assertNull(rows.get(1).get("first"));
    }

    @Test
    void infoModeGivesTheSummaryAndTheDeclarations() throws Exception {
        Hashtable inputs = new Hashtable();
        // The @info input makes the script emit description items instead of data: row 0 is the
        // summary, row 6 the IsUnique column and row 10 the first input.
        inputs.put("@info", "1");
        List<ColumnRecord> rows = run(builtIn("SYS_INDEXES.RSD"), inputs);
        assertEquals("summary", rows.get(0).get("info:type"));
        assertEquals("Sys_Indexes", rows.get(0).get("info:title"));
        assertEquals("data", rows.get(6).get("info:type"));
        assertEquals("IsUnique", rows.get(6).get("info:name"));
        assertEquals("boolean", rows.get(6).get("info:datatype"));
        assertEquals("input", rows.get(10).get("info:type"));

        rows = run(builtIn("SYS_TABLES.RSD"), inputs);
        assertEquals("GET,POST,DELETE", rows.get(0).get("info:methods"));
    }

    @Test
    void aJobHandsOutItsItemsOneAtATimeAndThenItsError() throws Exception {
        ActionContext context = new ScriptEngine(null, null, new OperationSet(), 2).openContext();
        // This subclass emits the three items of Three and then throws, so the job first yields
        // items and then fails.
        Job job = context.createJob(new Three() {
            @Override
            public void execute(ActionContext ctx) throws ActionException {
                super.execute(ctx);
                throw new ActionException("parquet", "broken page");
            }
        }, Records.newRecord());
        job.setMode(2);
        job.setBatchSize(1);
        job.setTimeout(10);
        StringBuilder seen = new StringBuilder();
        // The ActionException thrown inside the job surfaces from hasNext or next as a
        // QueryException with the same message, after all three items have been seen.
        QueryException e = assertThrows(QueryException.class, () -> {
            while (job.hasNext())
                seen.append(job.next().get("n"));
        });
        assertEquals("123", seen.toString());
        assertEquals("broken page", e.getMessage());
        // After the failure, the job's status record reports state "3".
        assertEquals("3", job.getStatusRecord().get("state"));
    }

    @Test
    void tryCatchTakesTheErrorAndFinallyRuns() throws Exception {
        // nosuchop is not registered, so the push fails with code rsb:op, which catch code "rsb:*"
        // matches. The finally push of _input gives the only row, and it carries the caught and
        // said values set in catch.
        List<ColumnRecord> rows = run(NS + "<rsb:try><rsb:push op=\"nosuchop\" />"
                + "<rsb:catch code=\"rsb:*\"><rsb:set attr=\"caught\" value=\"[_error.code]\" />"
                + "<rsb:set attr=\"said\" value=\"[_error.message]\" /></rsb:catch>"
                + "<rsb:finally><rsb:push item=\"_input\" /></rsb:finally></rsb:try></rsb:script>", new Hashtable());
        assertEquals(1, rows.size());
        assertEquals("rsb:op", rows.get(0).get("caught"));
        assertTrue(rows.get(0).get("said").contains("nosuchop"), rows.get(0).get("said"));
    }
}
