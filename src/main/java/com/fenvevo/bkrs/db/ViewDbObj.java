/*
 * Models one database view inside a parent schema object, loading its owner, query text, oid, ACL
 * and columns from the INFO_SCHEM catalog views and rebuilding DDL from them. For a persistent
 * view, initBaseDefineImp runs initOidImp to fill owner, def and oid, then the inherited ACL
 * setup, and initACLImp reads RELACL by that oid. getBaseDefine combines def, acl and the column
 * list into a CREATE FORCE VIEW statement followed by grants, while getCommentDefine and
 * getColCommentDefine build COMMENT statements. save writes the definition, then column comments,
 * then the view comment, and only then marks the object persistent. The child-related hooks log a
 * panic, since a view holds no child objects.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverOptionPane;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewDbObj extends EntityDbObj {
  
  protected long tempOid;
  /**
   * Rows returned by initOidImp's catalog query; vRow is its first row, read by index as schema,
   * owner, definition, oid, column count and ACL text.
   */
  protected Vector         vSet = null;
  protected Vector         vRow = null;
  /**
   * View query text, loaded by initOidImp or given through setDef; getBaseDefine rewrites it in
   * place when it names the owner.
   */
  protected String       def;

  protected long     vNRows = 0;
  protected int      vNCols = 0;
  /**
   * Null means not loaded yet; getColumnList fills it from the catalog on first use for a
   * persistent view, or setColumnList supplies it.
   */
  private ArrayList columnList;
  private boolean isVisit = false;//true表示已经访问过该对象
  
  protected ViewDbObj(BaseDbObj father, String name, boolean persistent)
      throws OBaseException{
    super(father, name, persistent);
	}

  public ViewDbObj(BaseDbObj father, String name) throws OBaseException{
    super(father, name);
  }

  public ViewDbObj(BaseDbObj fatherObj)throws OBaseException{
    super(fatherObj);
  }

  @Override
  public void initBaseDefineImp() throws OBaseException {
    initOidOwner();
    initAcl();
  }

  /**
   * Only a persistent view has catalog rows to read; a new view keeps whatever def and owner were
   * set on it.
   */
  private void initOidOwner() throws OBaseException {
    if (isPersistent() == true) { // in database
      initOidImp();
    }
  }

  @Override
  public String getBaseDefine() throws OBaseException {
    // 将定义中引用的原属主替换为所在模式名
    if(def.contains(getOwner()))
    {
    	// Runs of whitespace become one space, so the single optional space in the lookbehind
    	// below is enough to match text split across lines.
    	def = def.replaceAll("\\s+"," ");
    	// The owner counts only as a qualifier after FROM, "FROM (", JOIN or a comma, with an
    	// optional space and opening quote before it and an optional closing quote or parenthesis
    	// before a non-word character after it; matching ignores case. Example: owner alice in
    	// schema s turns "select * from alice.t" into "select * from s.t".
    	Pattern pattern = Pattern.compile("(?<=(FROM \\(|FROM|JOIN|,)\\s?\\\"?)" + getOwner() + "(?=(\\\"|\\))?\\W)", Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(def);
    	if(matcher.find())
    		def = matcher.replaceAll(getFatherObj().getName());
    }
    String retDef = "CREATE FORCE VIEW " 
            + UniverStringUtil.toDBString(getFatherObj().getName())
            + "." + UniverStringUtil.toDBString(name) + " AS " + def;
    // Length of the CREATE text alone, kept so the grant text appended after it can be split off
    // further down.
    int defEnd = retDef.length();
    
    // The view-level ACL is rendered as grants on "TABLE schema.view"; an empty acl adds nothing.
    if (this.acl != null && !this.acl.equals("")) {
      retDef += UniverStringUtil.parseACL(this.acl
          , "TABLE " + UniverStringUtil.toDBString(getFatherObj().getName())
          + "." + UniverStringUtil.toDBString(name));
    }

    // Column grants are added only when a column list is already held, so this step does not
    // trigger a catalog load on its own.
    if(this.columnList != null) {
		String tabSchema = UniverStringUtil.toDBString(getFatherObj().getName())
				+ "." + UniverStringUtil.toDBString(this.name);
		String tabType = getTypeName();
		// Mapped to TABLE so column grants use the same object kind as the view-level grants
		// above.
		if("VIEW".equals(tabType))
			tabType = "TABLE";
		ArrayList cols = null;
		try {
			cols = getColumnList();
		} catch (OBaseException e) {
			// If logFatal returns, cols stays null and the column grants are skipped.
			Logger.logFatal(0, 5009, e);
		}

		if (cols != null && cols.size() > 0) {
			for (int index = 0; index < cols.size(); index++) {
				ColData cd = (ColData) cols.get(index);
				String colAcl = cd.getColAcl();
				if (colAcl != null && colAcl.trim().length() != 0){
					String colName = cd.getName();
					retDef += UniverStringUtil.parseColACL(colAcl,colName, tabType + " "+ tabSchema);
				}
			}
		}
	}
	// Only the grants after the view text are changed, and only one form is removed: if ", TRIGGER"
	// occurs, every occurrence of it is replaced and any bare " TRIGGER" is kept; otherwise every
	// " TRIGGER" is replaced.
	String grants = retDef.substring(defEnd);
	if(grants.contains(", TRIGGER"))	{//处理create 后面多出 trigger的问题
		grants = grants.replace(", TRIGGER", " ");
	}else{
		if(grants.contains(" TRIGGER"))//处理create 后面多出 trigger的问题
			grants = grants.replace(" TRIGGER", " ");
	}
	retDef = retDef.substring(0, defEnd) + grants;
	
    return retDef;
  }

  @Override
  public String getTypeName(){
    return "VIEW";
  }

  @Override
  protected void cleanBaseDefine(){
    super.cleanBaseDefine();
  }

  @Override
  protected void initOidImp() throws OBaseException {
    // Matches the view by name and schema and its class row by name and namespace, so the parent
    // schema's oid must already be known.
    String sql = "select v.schemaname,v.viewowner,v.definition," //OWNER DEFINITION
        + "c.OID,c.RELNATTS,array_out(c.RELACL) "
        + "from INFO_SCHEM.V_SYS_views as v,INFO_SCHEM.V_SYS_CLASS as c "
        + "where v.viewname='" + UniverStringUtil.toQueryString(getName()) + "' "
        + "and v.schemaname"
        + "='" + UniverStringUtil.toQueryString(getFatherObj().getName()) + "' "
        + "and c.RELNAME='" + UniverStringUtil.toQueryString(name) + "' "
        + "and c.RELNAMESPACE=" + getFatherObj().getOid();

    try{
      vSet = baseConn.executeQuery(sql);
    }catch (SQLException e){
      Logger.logFatal(0, 5032, e);
    }

    // When no row matches, owner, def and oid keep their previous values.
    if( vSet.size() > 0 ){
      vRow = (Vector)vSet.get(0);
      owner = vRow.get(1).toString();
      def = vRow.get(2).toString();
      // 截掉 "limit n::" 中的类型转换及其后的内容
      Pattern p = Pattern.compile("limit [\\d]+::",Pattern.CASE_INSENSITIVE);
      Matcher m = p.matcher(def);
      if (m.find()) {
        int n = m.end();
        def = def.substring(0,n-2);
      }
      oid = new Long(Long.parseLong(vRow.get(3).toString()
      ));
    }
  }
  
  /**
   * Intentionally empty, so a name change is not passed on from this hook.
   */
  @Override
  protected void setNameInner(String name) throws OBaseException{
  }

  @Override
  protected void initACLImp() throws OBaseException{
    SQLResult.ColumnData acldata = null;
    // Reads the ACL by oid, so this needs initOidImp to have set oid first.
    String sql = "select RELACL as ACL  "
        + "from INFO_SCHEM.V_SYS_CLASS where "
        + "OID=" + getOid();
    UniverOptionPane.println(UniverLanguage.getString("LogicalBR.ViewDbObj.0") + sql);
    try{
      SQLResult sqlData = baseConn.executeQueryGetSQLResult(1, sql);
      acldata = sqlData.getColumn("ACL");
    }catch (SQLException e){
      Logger.logFatal(1, 5032, e);
    } 
    // An empty result is logged as fatal; the read below then uses row 1, since rows here are
    // numbered from 1.
    if (acldata.getRowNum() == 0){
      Logger.logFatal(1, 5032,
                      UniverLanguage.getString("LogicalBR.ViewDbObj.1") + oid + UniverLanguage.getString("LogicalBR.ViewDbObj.2"));
    }
    String aclString = null;
    try {
    	aclString = ObjectConverter.convertToString(acldata.getObject(1));
    } catch (SQLException e) {
	  Logger.logFatal(1, 5032, e);
	}
    // A null ACL becomes "", which getBaseDefine treats as having no grants.
    if (aclString==null){
      acl="";
    } else{
      acl=aclString;
    }
  }

  @Override
  protected void initChildrenImp() throws OBaseException{ 
  }

    /**
     * 返回视图的注释sql语句
     * @return String ：视图的注释sql语句
     * @throws OBaseException
     */
    @Override
    public String getCommentDefine() throws OBaseException {
        StringBuffer sb = new StringBuffer();
        String remarks = getComment();
        // A null or empty comment yields an empty string rather than a statement.
        if (remarks != null && remarks.length() != 0) {
            sb.append("COMMENT ON VIEW ");
            sb.append(UniverStringUtil.toDBString(getSchema().getName()))
                    .append(".");
            sb.append(UniverStringUtil.toDBString(name)).append(" IS ");
            // toSingleQuotationMarks converts quotes inside the remark so the quoted literal stays
            // well formed.
            sb.append("'").append(UniverStringUtil.toSingleQuotationMarks(remarks)).append("'");
            sb.append(";");
        }
        return sb.toString();
    }
    
  @Override
  protected void deleteImp() throws OBaseException{
    // Builds the drop from the owning schema's name and the view's name, each in double quotes.
    String sql = "DROP VIEW \"" + getSchema().getName() + "\".\"" + getName() + "\"";
    try{
      baseConn.executeUpdate(1, sql);
    }catch (SQLException e){
      Logger.logFatal(0, 5105,
                      UniverLanguage.getString("LogicalBR.ViewDbObj.3") + sql,
                      e);
    }
  }

  /**
   * A view has no children, so this and each child hook below log a panic with its own code and
   * return null or false where a value is needed.
   */
  @Override
  protected void rebuildIndexForChildImp(BaseDbObj child){
    Logger.logPanic(1, 5026,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.4") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.5"));
  }

  @Override
  protected void cleanChildren(){
    Logger.logPanic(1, 5021,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.6") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.7"));
  }

  @Override
  protected ArrayList getChildrenInner() throws OBaseException{
    Logger.logPanic(1, 5024,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.8") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.9"));
    return null;
  }

  @Override
  protected BaseDbObj addChildInner(BaseDbObj child) throws OBaseException{
    Logger.logPanic(1, 5006,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.10") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.11"));
    return null;
  }

  @Override
  public boolean isContainChild(BaseDbObj child){
    Logger.logPanic(1, 5025,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.12") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.13"));
    return false;
  }

  @Override
  protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException{
    Logger.logPanic(1, 5030,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.14") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.15"));
    return null;
  }

  @Override
  protected void removeChildImp(BaseDbObj child) throws OBaseException{
    Logger.logPanic(1, 5031,
                    UniverLanguage.getString("LogicalBR.ViewDbObj.16") + this + UniverLanguage.getString("LogicalBR.ViewDbObj.17"));
  }
  
  public String getDef() {
    return def;
  }

  public void setDef(String def) {
    this.def = def;
  }

  
  /**
   * Loads lazily and only once for a persistent view; for a non-persistent view it returns
   * whatever was set, which may be null.
   */
  public ArrayList getColumnList() throws OBaseException {
      if (isPersistent() && columnList == null) {
          initColumns();
      }
      return columnList;
  }
  
  private void initColumns() throws OBaseException {
      if (isPersistent() == true) {
          if(columnList == null) {
              ArrayList list = new ArrayList();
              // Left join keeps every live column even without a COLUMNS row, with REMARKS then
              // null; dropped columns and ATTNUM 0 or below are excluded, and rows come in ATTNUM
              // order.
              String sql = "select "
                      + "ATTNAME"
                      + " AS NAME ,"
                      + "ATTRELID"
                      + " AS OID ,"
                      + "ATTNUM"
                      + " AS ORD "
                      + ",REMARKS AS REMARKS "
                      + "from INFO_SCHEM.V_SYS_ATTRIBUTE t1 left join INFO_SCHEM.V_SYS_COLUMNS t2 on (t1.ATTNAME = t2.COLUMN_NAME"
                      + " and t2.TABLE_SCHEM = '" + UniverStringUtil.toQueryString(getSchema().getName())
                      + "' and t2.TABLE_NAME"
                      + " = '" + UniverStringUtil.toQueryString(getName()) + "' and t2.ORDINAL_POSITION"
                      + " > 0) "
                      + " where t1."
                      + "ATTRELID"
                      + "=" + getOid()
                      + " and t1.ATTISDROPPED"
                      + "=false and t1.ATTNUM"
                      + ">0 "
                      + "order by t1.ATTNUM";
              try {
                  SQLResult rs = baseConn.executeQueryGetSQLResult(2, sql);
                  for (int i = 1; i <= rs.getRowNum(); i++) {
                      String colName = ObjectConverter.convertToString(rs
                              .getRow(i).getObject("NAME"));
                      Long tableOid = ObjectConverter.convertToLong(rs.getRow(i)
                              .getObject("OID"));
                      Integer num = ObjectConverter.convertToInteger(rs.getRow(
                              i).getObject("ORD"));
                      Object remarks = rs.getRow(i).getObject("REMARKS");
						// One extra query per column fetches its ACL, keyed by the oid field and
						// the column's ordinal.
						String aclSql = "SELECT ATTACL FROM INFO_SCHEM.V_SYS_ATTRIBUTE WHERE ATTRELID="+oid+" AND ATTNUM="+num.intValue();

                      String acl = baseConn.getAclResult(aclSql);

                      ColData cd = new ColData(colName);
                      // A missing column ACL is stored as "", which getBaseDefine skips when
                      // adding column grants.
                      if (acl == null) {
                          acl = "";
                      }
                      cd.setName(colName);
                      cd.setColAcl(acl);
                      cd.setOrdinal(num);
                      cd.setTableOid(tableOid);
                      String remark = "";
                      if (remarks != null) {
                          remark = remarks.toString();
                      }
                      cd.setColComment(remark);
                      list.add(cd);
                  }
              } catch (SQLException e) {
                  Logger.logFatal(2, 5257,
                    		  UniverLanguage.getString("LogicalBR.TableDbObj.2") + getSchema().getName() + "." + name, e);
              }
              // Assigned after the loop, so if an SQLException is caught and logFatal returns, the
              // rows read so far become the cached list and it is not loaded again.
              columnList = list;
          }
      }
  }
  
  /**
   * @param columnList The columnList to set.
   */
  public void setColumnList(ArrayList columnList) {
      this.columnList = columnList;
  }

  public boolean isVisit() {
	return isVisit;
  }

  public void setVisit(boolean isVisit) {
	this.isVisit = isVisit;
  }

	@Override
	protected void save() throws OBaseException{
        //保存内核对象
        checkConnection();
        // Order matters: comments can only be applied once the view exists, and persistent is set
        // only after all three steps run.
        saveBaseDefine();
        saveColComment();
        saveComment();
        
        persistent = true;
	}

	@Override
	protected void save(boolean nologging,boolean isDataBack) throws OBaseException{
        //保存内核对象
        checkConnection();
        // Same sequence as save(), with the nologging and isDataBack flags passed on to the
        // definition step.
        saveBaseDefine(nologging,isDataBack);
        saveColComment();
        saveComment();
        
        persistent = true;
	}   

	private void saveColComment() throws OBaseException{
        try {
            // saveBaseDefine has already marked the view persistent, so a view with no list set
            // gets its columns from the catalog here.
            ArrayList list = getColCommentDefine();
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String sql = (String) list.get(i);
                    // Empty statements are skipped rather than sent to the server.
                    if (!"".equals(sql))
                        baseConn.executeUpdate(1, sql);
                }
            }
        } catch (SQLException e) {
            // SQL and object errors are both logged with the same code, so a failed column comment
            // does not stop saveComment from running.
            Logger.logFatal(0, 5028, e);
        } catch (OBaseException e) {
            Logger.logFatal(0, 5028, e);
        }

    }
	
    /**
     * Produces one COMMENT ON COLUMN statement, qualified by schema and view name, for each column
     * whose remark is not the empty string.
     */
    private ArrayList<String> getColCommentDefine() throws OBaseException {
        ArrayList<String> list = new ArrayList();
        // getColumnList queries the catalog at most once here; later calls in the loop return the
        // cached list.
        int size = getColumnList().size();
        for (int i = 0; i < size; i++) {
            ColData cd = (ColData) getColumnList().get(i);
            String remarks = cd.getColComment();
            if (!"".equals(remarks)) {
                StringBuffer sb = new StringBuffer("COMMENT ON COLUMN ");
                sb.append(UniverStringUtil.toDBString(getSchema().getName()))
                        .append(".");
                sb
                        .append(UniverStringUtil.toDBString(getName()))
                        .append(".");
                sb.append(UniverStringUtil.toDBString(cd.getName()))
                        .append(" IS ");
                // 注释中可能含有单引号，需转换
                sb.append("'").append(UniverStringUtil.toSingleQuotationMarks(remarks)).append("'");
                list.add(sb.toString());
            }
        }
        return list;
    }
}
