package com.fenvevo.bkrs.file.aaresultset;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.DataFile;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replays only the rows whose data-file offsets are listed in filePointer, batching each into one
 * prepared INSERT.
 */
public class SomeLobPersistor extends AbstractPersistor {
    private PreparedStatement pstmt;
    /**
     * The constructor replaces this list with the caller's list of row offsets, so this initial
     * empty list is never used after construction.
     */
    private List<Long> filePointer = new ArrayList();
    private int rowIndex = 0;
    private long currentFilePointer;
    private Clob emptyClob = null;
    private Blob emptyBlob = null;

    public SomeLobPersistor(List<Long> start, DataFile file, TableDbObj tabdbobj, long rowNum) {
        super(file, tabdbobj, rowNum);
        this.filePointer = start;
    }

    protected void init() throws OBaseException {
        super.init();
        if (this.hasClob()) {
            // Shared placeholders, created only when the table has such columns, bound in place of
            // streams for LOB values of length zero or less.
            this.emptyClob = new EmptyClob();
        }

        if (this.hasBlob()) {
            this.emptyBlob = new EmptyBlob();
        }

    }

    public void initSaver() throws SQLException, OBaseException {
        Connection con = this.tableDbObj.getBaseConn().getConnection();
        String tableName = this.tableDbObj.getFullName();
        // A positive re-data mode inserts into the temp table instead of the real one.
        if (RestoreParameter.getReDataMode() > 0) {
            tableName = this.tableDbObj.getTempTableName();
        }

        this.pstmt = con.prepareStatement(SqlUtil.transformSQLInsert(this.tableDbObj, tableName));
        // Remembered so worksOnFinish can return the data file to where it stood before the rows
        // were revisited.
        this.currentFilePointer = this.dataFile.getFilePointer();
    }

    public void worksBeforeRow() throws OBaseException {
    }

    public boolean hasNextRow() {
        // Each call seeks to the next listed offset; a failed seek ends the iteration, leaving any
        // later rows unread.
        if (this.rowIndex < this.filePointer.size()) {
            try {
                this.dataFile.seek(this.filePointer.get(this.rowIndex));
            } catch (OBaseException e) {
                e.printStackTrace();
                return false;
            }

            ++this.rowIndex;
            return true;
        } else {
            return false;
        }
    }

    protected void endRow() throws SQLException {
        this.pstmt.addBatch();
    }

    protected void persist() throws SQLException {
        this.pstmt.executeBatch();
    }

    protected void worksOnFinish() throws SQLException, OBaseException {
        // Restores the position saved in initSaver.
        this.dataFile.seek(this.currentFilePointer);
    }

    protected boolean notRealPersist() {
        return false;
    }

    protected void persistNull(int pos, int type) throws SQLException {
        switch(type) {
        case 18:
        case 20:
        case 21:
        case 23:
        case 25:
        case 972:
        case 1043:
            this.pstmt.setNull(pos, 12);
            break;
        case 1082:
            this.pstmt.setNull(pos, -2);
            break;
        case 1083:
            this.pstmt.setNull(pos, -2);
            break;
        case 1114:
            this.pstmt.setNull(pos, -2);
            break;
        case 1365:
            this.pstmt.setNull(pos, -2);
            break;
        case 3000:
            this.pstmt.setNull(pos, 2004);
            break;
        case 3001:
            this.pstmt.setNull(pos, 2005);
            break;
        default:
            this.pstmt.setNull(pos, 12);
        }

    }

    protected void persistGeneralType(int indexPara, int type, long typeLen, String data) throws SQLException, OBaseException {
        // Advances past the field just read: two bytes plus typeLen, so typeLen 10 moves the
        // position by 12.
        this.dataFile.addCurPos(2L + typeLen);
        this.pstmt.setString(indexPara, data);
    }

    protected void persistLobType(int indexPara, int type, long typeLen, long readLen, InputStream is) throws SQLException, OBaseException {
        // A length of -1 is passed on unchanged as the stream length.
        if (typeLen == -1L) {
            this.pstmt.setBinaryStream(indexPara, is, (int)typeLen);
        } else if (type == 3000) {
            // An empty or zero-length BLOB is bound as the shared empty placeholder rather than a
            // zero-length stream.
            if (typeLen <= 0L) {
                this.pstmt.setBlob(indexPara, this.emptyBlob);
            } else {
                this.pstmt.setBinaryStream(indexPara, is, (int)typeLen);
            }

        } else if (typeLen <= 0L) {
            this.pstmt.setClob(indexPara, this.emptyClob);
        } else {
            InputStreamReader read = null;

            try {
                // CLOB bytes are decoded with the restore charset; on an unsupported charset the
                // parameter is left unbound.
                read = new InputStreamReader(is, RestoreParameter.stringCharSet);
                this.pstmt.setCharacterStream(indexPara, read, (int)typeLen);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }
}
