/*
 * Selects what a table-level logical backup covers, using the parameter's map from schema name to
 * a Vector of requested table names. getSchemas resolves each map key against the current
 * database. getTablesFromSchema turns the requested names into table objects and records them in
 * tableObjs, which the sequence and procedure lookups then read. getTablesFromSchema must
 * therefore run for a schema before getSeqsFromSchema or getProcsFromSchema, or those see the
 * previous schema's tables or none. Views, synonyms, packages and types are never selected here.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.util.ArrayList;
import java.util.Vector;

/** <!-- Begin classDoc -->
 *
 * 类说明：表级备份类
 *
 * <!-- End classDoc -->
 */
public class TableLevelBackup extends BaseCmdBackup
{
    /**
     * Tables chosen by the latest getTablesFromSchema call; it is shared state read by the
     * sequence and procedure lookups and stays null until the first call.
     */
    private ArrayList tableObjs = null;

   /**
    * 构造函数
    * @param conn 用于jdbc操作数据的连接
    * @param para 备份参数
    * @throws OBaseException 构造函数中会抛出异常
    */
    public TableLevelBackup(DBAConnection conn, BackupParameter para) throws OBaseException
    {
        super(conn, para);
    }

   /**
    * 获取指定模式中的表
    * @param schema 模式
    * @return 指定模式下的表
    * @throws OBaseException 如果表不存在则会抛出异常
    */
    @Override
    protected Object[] getTablesFromSchema(SchemaDbObj schema) throws OBaseException
    {
        String currSchemaName = schema.getName();
        // Each entry is a plain name, a pattern containing %, or a name:partition form such as
        // T1:P1.
        Vector tables = (Vector)para.getTable().get(currSchemaName);
        ArrayList tabs = new ArrayList();

        String partArgs = "";
        String oldPartTableName = "";
        String tableName = "";
        String oldTableName = "";
        TableDbObj obj = null;

       //获得指定模式下的所有表 HASH
        for ( int i = 0; i < tables.size( ); i++ )
        {
            tableName = (String)tables.get( i );
            tableName = ObjectNameProcess.nameDoubleQuote( tableName );

            // A % counts as a pattern only when single mode is off; in single mode the name, %
            // included, goes to the exact lookup below. Every pattern match is added as returned.
            if ( tableName.contains( "%" ) && !para.isSingle( ) )
            {
                Object[] objs =  schema.getTableDbObjLike( tableName );
                if (null == objs || objs.length == 0)
                {
                    Logger.logError( 0, 1001,
                        UniverLanguage.getString("LogicalBR.TableLevelBackup.1") + schema + "." + tableName +
                        UniverLanguage.getString("LogicalBR.TableLevelBackup.3") );
                }
                else
                {
                    for (int j = 0; j < objs.length; j++)
                    {
                        tabs.add( objs[j] );
                    }
                }
            }
            else
            {
                //判断是否含有分区备份
                oldPartTableName = tableName;
                partArgs = "";
                // Splits at the first colon: T1:P1 gives table T1 and partition argument P1. A
                // name without a colon keeps partArgs empty.
                if ( tableName.contains( ":" ) )
                {
                    tableName = tableName.substring( 0,
                        tableName.indexOf( ":" ) );
                    partArgs = oldPartTableName.substring(
                        oldPartTableName.indexOf( ":" ) + 1 );
                }

                // Consecutive entries for the same table reuse the last lookup, so T1:P1 then
                // T1:P2 query the schema once and collect both partitions on one object. A failed
                // lookup leaves obj null, so the next entry looks up again.
                if ( !oldTableName.equals( tableName ) || null == obj )
                {
                    obj = schema.getTableDbObj( tableName );
                }

                if ( null == obj )
                {
                    Logger.logError( 1, 1001,
                        UniverLanguage.getString("LogicalBR.TableLevelBackup.1") + schema + "." + oldPartTableName +
                        UniverLanguage.getString("LogicalBR.TableLevelBackup.3") );
                }
                else
                {
                    //设置备份范围
                    if ( partArgs.equals( "" ) )
                        obj.setBkrtAll( "backupall" );
                    else
                    {
                        // An entry without a partition marks the whole table for backup. Otherwise
                        // the partition argument is added only if absent, so a repeated T1:P1 is
                        // stored once.
                        if ( !obj.getPartArgs().contains( partArgs ) )
                            obj.getPartArgs().add( partArgs );
                    }

                    // A table named by several entries is listed once.
                    if ( !tabs.contains( obj ) )
                        tabs.add( obj );

                    oldTableName = tableName;
                }
            }
        }
        // Saved for the sequence and procedure lookups that follow for this schema.
        tableObjs = tabs;

        return tabs.toArray();
    }

    @Override
    protected Object[] getSeqsFromSchema(SchemaDbObj schema) throws OBaseException
    {
        ArrayList tabNames = new ArrayList( );

        // The names of the tables chosen for this schema decide which sequences are returned. With
        // no chosen tables the result is null, not an empty array.
        if ( tableObjs != null && tableObjs.size() > 0 )
        {
            int size = tableObjs.size();

            for (int i = 0; i < size; i++)
            {
                TableDbObj tmpTable = (TableDbObj)tableObjs.get( i );
                tabNames.add( tmpTable.getName() );
            }
            //获得指定表的所有序列 HASH
            return schema.getAllSeqObjs( tabNames ).values( ).toArray( );
        }

        return null;
    }

    /**
     * Procedures are gathered only when procedure backup is requested and tables were chosen; in
     * every other case null is returned.
     */
    @Override
    protected Object[] getProcsFromSchema(SchemaDbObj schema) throws OBaseException
    {
        //如果备份存储过程，则需要找到存储过程所依赖的信息，并且去获得那些信息
        if ( para.isProc( ) )
        {
            ArrayList tabNames = new ArrayList( );

            if ( tableObjs != null && tableObjs.size() > 0 )
            {
                for ( int i = 0; i < tableObjs.size( ); i++ )
                {
                    TableDbObj tmpTable = (TableDbObj)tableObjs.get( i );
                    tabNames.add( tmpTable.getName( ) );
                }
                //获得所有的存储过程对象
                return schema.getAllProcObjs( tabNames ).values( ).toArray( );
            }
        }

        return null;
    }

    @Override
    protected Object[] getSchemas() throws OBaseException
    {
        // A missing table map is logged as fatal before its keys are read.
        if ( para.getTable( ) == null )
        {
            Logger.logFatal( 0, 1000,
                UniverLanguage.getString("LogicalBR.TableLevelBackup.7") );
        }

        Object[] schemas = para.getTable().keySet( ).toArray( );
        ArrayList retSchemas = new ArrayList( );

        // Each schema name in the map is looked up in the current database. Unknown names are
        // logged and left out, so the result can be shorter than the map.
        DataBaseObj db = DataBaseObj.getCurrentDB( baseConn );
        for ( int i = 0; i < schemas.length; i++ )
        {
            String schema = (String)schemas[i];
            SchemaDbObj schemaDb = db.getSchemaDbObj( schema );
            if (schemaDb == null)
            {
                Logger.logError(0, 1000,
                        UniverLanguage.getString("LogicalBR.TableLevelBackup.8")+
                        schema + UniverLanguage.getString("LogicalBR.TableLevelBackup.9"));
            }
            else
            {
                retSchemas.add(schemaDb);
            }
        }
        return retSchemas.toArray();
    }

    @Override
    protected Object[] getViewsFromSchema(SchemaDbObj schema) {
        return null;
    }

    @Override
    protected Object[] getSynonymsFromSchema(SchemaDbObj schema) throws OBaseException {

        return null;
    }

    @Override
    protected Object[] getPackageFromSchema(SchemaDbObj schema) throws OBaseException {
        return null;
    }

    @Override
    protected Object[] getTypeFromSchema(SchemaDbObj schema) throws OBaseException
    {
        return null;
    }
}
