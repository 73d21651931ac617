/*
 * Opens a Parquet file, reads the footer metadata at its tail and builds a read plan from it,
 * optionally limited to the given columns. The one-argument constructor closes the file straight
 * after reading the footer. The column constructor keeps the file open, sums the row counts and
 * builds a converter, so that nextRowGroup can step through the groups and convert each one into
 * the arguments that getSchema returns. readRowsTo instead hands the whole file to a RowReadPool
 * and closes the file afterwards.
 */
package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads row groups and rows from a Parquet file.
 */
public class ParquetFileReader {

    /**
     * Sum of the row counts of all row groups, each cast to int; close resets it to 0.
     */
    public int rowCount = 0;
    private Arguments schema;
    private RowGroupReader rowGroups;
    private RandomAccessFile file;
    private ReadPlan layout;
    private RecordConverter converter;
    private int currentRowCount = 0;
    private FileMetaData footer;

    /**
     * Reads the footer and closes the file again.
     */
    public ParquetFileReader(String filePath) throws ActionException {
        // Passing true makes open close the file in its finally block, so rowGroups and converter
        // stay null for this reader.
        open(filePath, null, true);
    }

    /**
     * Use this constructor to initialize this reader.
     */
    public ParquetFileReader(String filePath, String[] columns) throws ActionException {
        try {
            open(filePath, columns, false);
            ReaderConfig rowSource = new ReaderConfig();
            this.rowGroups = new RowGroupReader(rowSource, this.layout);
            for (int i = 0; i < rowGroups.blocks.size(); i++)
                this.rowCount += (int) rowGroups.blocks.get(i).getRowCount();
            // With zero rows the converter is never built.
            if (rowCount > 0) {
                SchemaType schemaType = this.layout.getProjection().getType();
                this.converter = new RecordConverterFactory().create(schemaType);
            }
        } catch (Exception e) {
            // The file is null when RandomAccessFile failed to open it; close errors are ignored
            // so that the original error is the one rethrown.
            if (this.file != null) {
                try {
                    this.file.close();
                } catch (IOException ce) {
                }
            }
            throw wrapError(e);
        }
    }

    public ArrayList<String> expandPaths(String root) throws Exception {
        // A file with no row groups yields only the root itself.
        if (this.layout.getBlocks().size() == 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(root);
            return list;
        }
        return new TableQuery(0, true).listNames(this.footer, root);
    }

    public ArrayList<ResultRow> readRows(String file, ActionContext ctx) throws Exception {
        // The id is the first piece of the file name after splitting it on ".parquet".
        return this.readRowsTo(file, ctx, StringUtils.split(StringUtils.getFileName(file), ".parquet")[0]);
    }

    public ArrayList<ResultRow> readRowsTo(String file, ActionContext ctx, String id) throws ActionException {
        try {
            AttributeMap statsData = ((Connection) ctx.getValue("connection")).getAttributes();
            ServerOptions opt = new ServerOptions();
            // A fresh ServerOptions is stored under "metadata" only when the key is absent.
            if (statsData.get("metadata") == null)
                statsData.put("metadata", opt);
            ArrayList<ResultRow> result = new ArrayList<>();
            if (this.layout.getBlocks().size() == 0) {
                // Starts at 1 because schema element 0 is the Parquet root and not a column; each
                // remaining element becomes one row.
                for (int i = 1; i < this.footer.schema.size(); i++)
                    result.add(ResultRow.fromColumn(this.footer.schema.get(i), id));

                return result;
            }
            // The total row count across all groups sizes the read pool.
            long total = 0L;
            Iterator<RowGroupInfo> it = this.layout.getBlocks().iterator();

            while (it.hasNext()) {
                RowGroupInfo rg = it.next();
                total += rg.getRowCount();
            }

            RowReadPool pool = RowReadPool.create(ctx, total);
            result.addAll(pool.readAll(file, id, this.footer));
            return result;
        } catch (ActionException e) {
            throw wrapError(e);
        } finally {
            // Runs on every outcome, so the reader cannot read rows afterwards.
            try {
                this.file.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean nextRowGroup() throws Exception {
        RowGroupPages rowGroup;

        // readNext returns null after the last group, and the file is then closed and rowCount
        // reset.
        if (null != (rowGroup = this.rowGroups.readNext(this.file))) {
            this.schema = this.converter.convert(rowGroup);
            this.currentRowCount = (int) rowGroup.getRowCount();
            return true;
        }
        this.close();
        return false;
    }

    public Arguments.Argument[] getSchema() {
        return this.schema.getArguments();
    }

    public int getCurrentRowCount() {
        return this.currentRowCount;
    }

    public void close() throws ActionException {
        try {
            this.file.close();
            this.rowCount = 0;
        } catch (IOException e) {
            throw new ActionException("", StringUtils.describe(e));
        }
    }

    /**
     * Open parquet file and read footer.
     */
    private void open(String filePath, String[] columns, boolean doSchemaCheck) throws ActionException {
        try {
            File f1 = new File(filePath);
            this.file = new RandomAccessFile(filePath, "r");
            // For example, in a 5000-byte file with a 1000-byte footer, pos is 4992 and the footer
            // starts at 3992.
            long pos = f1.length() - 8L;
            // In parquet, the last 8 bytes of file are composed of 4-bytes footer length (little endian) and 4-bytes magic string (PAR1)
            // read footer length
            this.file.seek(pos);
            int footerLength = VarIntReader.readLength(this.file);
            // read all footer bytes
            this.file.seek(pos - footerLength);
            byte footerBuffer[] = new byte[footerLength];
            this.file.read(footerBuffer);
            MemoryBuffer mem = new MemoryBuffer(0);
            mem.load(footerBuffer);
            // parse footer metadata
            FooterDecoder provider = new FooterDecoder(mem, 0, footerLength);
            this.footer = new FileMetaData();
            this.footer.read(provider, this.footer);
            this.layout = new ReadPlanBuilder().build(this.footer, columns);
        } catch (Exception e) {
            throw wrapError(e);
        } finally {
            if (doSchemaCheck && this.file != null) {
                try {
                    this.file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static ActionException wrapError(Exception e) {
        ActionException ae = null;
        if ((ae = ErrorMapper.translate(e)) != null) {
            return ae;
        } else if ((ae = ExceptionWrapper.wrap(e)) != null) {
            return ae;
        }
        String info = StringUtils.describe(e);
        // These messages come from seeking to a negative offset, which happens when the stored
        // footer length exceeds the bytes before pos.
        if (info.contains("Negative seek offset") || info.contains("An attempt was made to move the file pointer " +
                "before the beginning of the file")) {
            return ParquetErrors.readError("Error reading parquet file, file content malformed. Please check the file.");
        }
        return ParquetErrors.readError(info);
    }
}
