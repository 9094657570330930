/*
 * Chooses what a table-level restore reads back from a backup file's address tables, using the
 * parameter map from schema name to requested table names. Schemas and tables are picked by name
 * or % pattern, and name:partition entries collect partition arguments on the table's TableDbObj.
 * In compressed mode both lists are reordered by start position in the file. Sequences are all
 * returned, procedures and types only when requested, and views, synonyms and packages never.
 * Target schemas come from the to-user list, and a differing source schema given by the user
 * replaces the file's schema name as the map key.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.SchemasAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.PackageAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ProcsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SeqsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SynonymsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TablesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TypeAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ViewsAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/** <!-- Begin classDoc -->
 *
 * 类说明：表级恢复类 <p>
 *
 * <!-- End classDoc -->
 */
public class TableLevelRestore extends BaseCmdRestore
{
    public TableLevelRestore( DBAConnection p_baseConn, RestoreParameter p_restorePara )
        throws OBaseException
    {
        super( p_baseConn, p_restorePara );
    }

    /**
     * Schemas found in the address table keep the map's key order; unknown names are logged and
     * skipped.
     */
    @Override
    protected Object[] getSchemasFromSchemasAddrTable( SchemasAddrTableFileObj addrTable )
        throws OBaseException
    {
        ArrayList schemas = new ArrayList( );

        // A missing table map is logged as fatal before its keys are read.
        if ( para.getTable( ) == null )
        {
            Logger.logFatal( 0, 2003,
                UniverLanguage.getString("LogicalBR.TableLevelRestore.2") );
        }

        Object[] objs = para.getTable().keySet().toArray();

        for ( int i = 0; i < objs.length; i++ )
        {
            SchemaFileObj tmpSchema = addrTable.getSchemaFileObj( (String)objs[i] );
            if (tmpSchema == null)
            {
                Logger.logError(0, 7006,
                        UniverLanguage.getString("LogicalBR.TableLevelRestore.0")+
                        objs[i]+ UniverLanguage.getString("LogicalBR.TableLevelRestore.1"));
            }
            else
            {
                schemas.add( tmpSchema );
            }
        }

        //进行排序，是否是压缩.按照物理文件的位置进行排序
        if ( isCompress() )
        {
            // Keyed by start position, so the values come out in ascending file position. Two
            // schemas with the same start position would keep only the later one.
            TreeMap sortMap = new TreeMap();
            for ( int i = 0; i < schemas.size(); i++ )
            {
                SchemaFileObj tmpSchema = (SchemaFileObj)schemas.get(i);
                sortMap.put( tmpSchema.getStartPosition(), tmpSchema );
            }

            return sortMap.values( ).toArray();
        }

        return schemas.toArray();
    }


    /**
     * Builds the table list for one schema's address table from the user's entries. It returns
     * TableFileObj items whose TableDbObj carries either the restore-all mark or the chosen
     * partition arguments.
     */
    @Override
    protected Object[] getTablesFromTablesAddrTable(TablesAddrTableFileObj addrTable)
        throws OBaseException
    {
        String partArgs = "";

        TableDbObj obj = null;
        TableFileObj fileObj = null;


        String tableName = "";
        String oldPartTableName = "";
        String oldTableName = "";
        ArrayList tables = new ArrayList();
        HashMap tableMap = para.getTable();

        String schemaToOpera  = addrTable.getSchema().getName();
        String schemaFromUser = this.getFromSchema();

        // With a source schema SRC given and a file schema DST, the entries under SRC in the map
        // are used. This comparison ignores case, but the map lookup below does not.
        if (schemaFromUser != null && !schemaFromUser.equalsIgnoreCase(schemaToOpera))
        {
            //系统用户和原模式不一致, 做表级恢复时, 需要指定源模式
            schemaToOpera = schemaFromUser;
        }

        if ( tableMap.containsKey( schemaToOpera ) )
        {
            Vector tableNames = (Vector)tableMap.get( schemaToOpera );

            int len = tableNames.size();
            tables = new ArrayList();

            for ( int i = 0; i < len; i++ )
            {
                tableName = (String)tableNames.get( i );
                // Surrounding blanks are trimmed, so ' T1:P1 ' still splits into T1 and P1.
                tableName = tableName.trim();
                partArgs = "";

                // As in backup, % counts as a pattern only outside single mode.
                if ( tableName.contains( "%" ) && !para.isSingle( ) )
                {
                    Object[] objs =  addrTable.getTableFileObjLike(tableName);

                    // The log message shows the whole Vector of names for this schema, not just
                    // the pattern.
                    if (null == objs || objs.length == 0)
                    {
                        Logger.logError( 0, 7006,
                            UniverLanguage.getString("LogicalBR.TableLevelRestore.5")+
                            tableMap.get( schemaToOpera )+UniverLanguage.getString("LogicalBR.TableLevelRestore.6") );
                    }

                    if (objs != null)
                    {
                        TableDbObj tmpTableObj = null;
                        for (int j = 0; j < objs.length; j++)
                        {
                            TableFileObj likeFileObj = (TableFileObj)objs[j];
                            tmpTableObj = likeFileObj.getTableDbObj();

                            // partArgs was reset for this entry and nothing sets it on this path,
                            // so every matched table is marked for full restore. Matches are added
                            // as returned, with no duplicate check.
                            if ( partArgs.equals( "" ) )
                                tmpTableObj.setBkrtAll("restoreall");

                            tables.add(likeFileObj);
                        }
                    }
                }
                else
                {
                    //判断是否含有分区备份
                    if ( tableName.contains( ":" ) )
                    {
                        oldPartTableName = tableName;

                        // Splits at the first colon; oldPartTableName is assigned only on this
                        // path.
                        tableName = tableName.substring( 0,
                            tableName.indexOf( ":" ) );
                        partArgs = oldPartTableName.substring( oldPartTableName
                            .indexOf( ":" ) + 1 );
                    }

                    //如果两次用户传入的不同，则重新获得表
                    if ( !oldTableName.equals( tableName ) || fileObj == null )
                    {
                        // The file object is looked up again when the name changes or the previous
                        // lookup failed, so T1:P1 then T1:P2 reuse one file object.
                        fileObj = addrTable.getTableFileObj( tableName );

                        if ( fileObj == null )
                        {
                            Logger.logError( 0, 7006,
                                UniverLanguage.getString("LogicalBR.TableLevelRestore.7")+
                                tableMap.get( schemaToOpera )+UniverLanguage.getString("LogicalBR.TableLevelRestore.8") );
                            // Skipping leaves oldTableName unchanged and fileObj null, so the next
                            // entry performs a fresh lookup.
                            continue;
                        }

                        obj = fileObj.getTableDbObj();
                    }

                    //设置分区号
                    if ( partArgs.equals( "" ) )
                        obj.setBkrtAll("restoreall");
                    else
                    {
                        // Each partition argument is stored once per table. A name without a colon
                        // instead marks the table for full restore.
                        if (obj != null && !obj.getPartArgs().contains( partArgs ) )
                            obj.getPartArgs().add( partArgs );
                    }

                    // A table named by several entries is listed once.
                    if ( !tables.contains( fileObj ) )
                        tables.add( fileObj );

                    oldTableName = tableName;
                }
            }

        }
        else
        {
            // When the schema has no entry in the map, no table is restored from it.
            Logger.logError( 0, 7006, UniverLanguage.getString("LogicalBR.TableLevelRestore.9")+
                schemaToOpera+UniverLanguage.getString("LogicalBR.TableLevelRestore.10") );
        }

        //进行排序，是否是压缩
        if ( isCompress() )
        {
            // Uses the same start-position ordering as for schemas. On the unknown-schema path the
            // list is empty, so the result is too.
            TreeMap sortMap = new TreeMap();
            for ( int i = 0; i < tables.size(); i++ )
            {
                fileObj = (TableFileObj)tables.get(i);
                sortMap.put( fileObj.getStartPosition(), fileObj );
            }

            return sortMap.values( ).toArray();
        }

        return tables.toArray( );
    }

    /**
     * Every sequence in the address table is returned, whichever tables were chosen.
     */
    @Override
    protected Object[] getSeqsFromSeqsAddrTable(SeqsAddrTableFileObj addrTable)
    {
        return addrTable.getFileObjMap().values().toArray();
    }

    /**
     * Procedures come back only when procedure restore is requested; otherwise the result is null.
     */
    @Override
    protected Object[] getProcsFromProcsAddrTable(ProcsAddrTableFileObj addrTable)
    {
        if ( para.isProc( ) )
        {
            return addrTable.getFileObjMap().values().toArray();
        }
        return null;
    }

    @Override
    protected Object[] getViewsFromViewsAddrTable(ViewsAddrTableFileObj addrTable)
    {
        return null;
    }

    @Override
    protected Object[] getSynonymsFromSynonymsAddrTable(
            SynonymsAddrTableFileObj addrTable) throws OBaseException {

        return null;
    }

    @Override
    protected Object[] getPackagesFromPackagesAddrTable(
            PackageAddrTableFileObj addrTable) throws OBaseException {

        return null;
    }

    /**
     * Types are returned only when type restore is requested in the parameters.
     */
    @Override
    protected Object[] getTypesFromTypesAddrTable(TypeAddrTableFileObj addrTable)
            throws OBaseException
    {
        if (para.isType( ) )
        {
            return addrTable.getFileObjMap().values().toArray();
        }

        return null;
    }

    /**
     * This flag and the four after it all answer false at table level.
     */
    @Override
    protected boolean isRestoreView()
    {
        return false;
    }

    @Override
    protected boolean isRestoreSynonym()
    {
        return false;
    }

    @Override
    protected boolean isRestorePackage()
    {
        return false;
    }

    @Override
    protected boolean isRestoreType() {

        return false;
    }

    @Override
    protected boolean isRecreateOtherObjs()
    {
        return false;
    }


    /**
     * 还原到哪个模式
     * @return 模式
     * @throws OBaseException 恢复异常
     */
    @Override
    protected Object[] getRtSchema() throws OBaseException
    {
        // Returns the user's target schemas in the order given, or null rather than an empty array
        // when none are named.
        Vector schemas = para.getToUser();
        if ( schemas != null && schemas.size() > 0)
        {
            return schemas.toArray();
        }
        return null;
    }

    /**
     * 获取源模式
     * @return 用户指定的第一个源模式，未指定时为null
     */
    private String getFromSchema()
    {
        // Only the first of the user's schemas counts as the source. It is null when none is
        // given, which keeps the file's own schema name as the key in
        // getTablesFromTablesAddrTable.
        String fromSchema = null;
        Vector schemas = para.getSchema();
        if ( schemas != null && schemas.size() > 0)
        {
            fromSchema = (String)schemas.toArray()[0];
        }
        return fromSchema;
    }
}
