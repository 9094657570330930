/*
 * Models a database object, such as a schema, table, sequence or procedure, as a node in a
 * parent/child tree that is either only in memory or already saved in the database. Getters for
 * oid, comment and ACL load lazily from the database once the object is persistent; the refresh
 * methods clear those caches so the next getter reloads them. Saving runs the subclass's
 * definition SQL, then ACL grants and the comment, except for views, and marks the object
 * persistent. Adding a child to a persistent parent saves the child first, then links it in
 * through the subclass hooks. Pending changes are kept in dmlTasks and run by commitModify, which
 * reloads everything from the database if a task fails.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.db.util.DbObjDMLTask;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.VersionCompare;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDbObj implements Cloneable {
  /**
   * Cached object comment; null means not loaded yet, and for a persistent object getComment then
   * fetches it.
   */
  protected String comment;

  protected Long oid;

  protected String name;

  /**
   * Pending DbObjDMLTask entries that commitModify runs in list order and rollbackModify discards.
   */
  protected ArrayList dmlTasks = new ArrayList();

  protected String acl;

  /**
   * Connection used for every statement; it may be left null and taken from the father on demand
   * by getBaseConn.
   */
  protected DBAConnection baseConn;

  /**
   * Parent in the object tree; setFatherObj only accepts a persistent father whose runtime class
   * is exactly getFatherClass().
   */
  private BaseDbObj fatherObj;

  /**
   * True once the object exists in the database; save, saveBaseDefine and the addChild variants
   * set it.
   */
  protected boolean persistent = false;

  /**
   * When set, isPersistent reports true whatever persistent holds, so the lazy loaders and
   * persistent-only paths are enabled.
   */
  private boolean readOnly = false;

  /**
   * Set by save(); read through isReCreated, where it also becomes true when any ancestor is
   * recreated, and then blocks delete.
   */
  protected boolean reCreated;

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  /**
   * Builds an unnamed object; setFatherObj calls the abstract getFatherClass before subclass
   * constructors run, so that override must not depend on subclass fields.
   */
  BaseDbObj(BaseDbObj fatherObj, boolean persistent)
    throws OBaseException
  {
    setFatherObj(fatherObj);
    this.persistent = persistent;
  }

  BaseDbObj(BaseDbObj father, String name, boolean persistent)
    throws OBaseException
  {
    // An empty or null name is reported through logFatal and the name field is not assigned.
    if ((name == null) || (name.length() == 0)) {
      Logger.logFatal(0, 5002, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.0") + getTypeName() + 
      	       UniverLanguage.getString("LogicalBR.BaseDbObj.1"));
    }
    else
    {
      this.name = name;
    }
    setFatherObj(father);
    this.persistent = persistent;
  }

  public BaseDbObj(BaseDbObj father, String name)
    throws OBaseException
  {
    this(father, name, false);
  }

  /**
   * Leaves persistent at its default false, so the object starts as in-memory only.
   */
  public BaseDbObj(BaseDbObj father)
    throws OBaseException
  {
    setFatherObj(father);
  }

  public String getName() {
    return this.name;
  }

  /**
   * Resolves the oid lazily: only a persistent object with no oid yet asks the subclass to look it
   * up; an in-memory object returns whatever setOid stored, possibly null.
   */
  public final Long getOid() throws OBaseException {
    if ((this.oid == null) && (isPersistent())) {
      initOidImp();
    }
    return this.oid;
  }

  protected abstract void initOidImp()
    throws OBaseException;

  /**
   * Walks up the tree on first use and caches the father's connection; for example a column built
   * without a connection reuses the schema's once its table and schema resolve theirs.
   */
  public DBAConnection getBaseConn()
  {
    if ((this.baseConn == null) && (this.fatherObj != null)) {
      this.baseConn = this.fatherObj.getBaseConn();
    }
    return this.baseConn;
  }

  protected BaseDbObj getFatherObj() {
    return this.fatherObj;
  }

  protected void setBaseConn(DBAConnection baseConn) {
    this.baseConn = baseConn;
  }

  /**
   * A null father is allowed only for a root type whose getFatherClass() is null; a non-null
   * father must be persistent and match the declared class by exact name, so a subclass of the
   * declared class raises IllegalArgumentException.
   */
  protected final void setFatherObj(BaseDbObj fatherObj)
  {
    if (fatherObj == null) {
      if (getFatherClass() != null)
        Logger.logPanic(0, 5014, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.2") + this + 
        	       UniverLanguage.getString("LogicalBR.BaseDbObj.3") + 
        	       getFatherClass() + 
        	       UniverLanguage.getString("LogicalBR.BaseDbObj.4"));
      else {
        this.fatherObj = null;
      }
    }
    else {
      if (getFatherClass() == null) {
        Logger.logPanic(0, 5014, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.5") + this + 
        	       UniverLanguage.getString("LogicalBR.BaseDbObj.6"));
      }

      if (!fatherObj.isPersistent()) {
        Logger.logPanic(0, 5014, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.9"));
      } else {
        String father_real_class_name = fatherObj.getClass().getName();
        String father_declared_class_name = getFatherClass().getName();
        if (!father_real_class_name.equals(father_declared_class_name)) {
          throw new IllegalArgumentException(
          	UniverLanguage.getString("LogicalBR.BaseDbObj.7") + 
          		getFatherClass() + 
          		UniverLanguage.getString("LogicalBR.BaseDbObj.8") + 
          		fatherObj.getClass());
        }
        this.fatherObj = fatherObj;
        // Copies the father's raw field rather than calling getBaseConn, so it may stay null until
        // getBaseConn later walks up the tree.
        this.baseConn = this.fatherObj.baseConn;
      }
    }
  }

  public void setComment(String comment) throws OBaseException
  {
    // Null is stored as an empty string, so a set comment never looks unloaded to getComment.
    this.comment = (comment == null ? "" : comment);
  }

  public void setAcl(String acl) throws OBaseException
  {
    this.acl = (acl == null ? "" : acl);
  }

  /**
   * For a persistent object the rename goes through the subclass so the database is changed, and
   * the father then re-keys its child index under the new name; an in-memory object only changes
   * the field.
   */
  public final void setName(String name) throws OBaseException {
    if (isPersistent()) {
      setNameInner(name);
      if (this.fatherObj != null)
        this.fatherObj.rebuildIndexForChild(this);
    }
    else
    {
      this.name = name;
    }
  }

  public void setOid(Long oid)
  {
    this.oid = oid;
  }

  protected abstract void setNameInner(String name)
    throws OBaseException;

  /**
   * Loads all data from the database, puts a clone in this object's place under the same father,
   * moves the children to the clone and leaves this object empty and in-memory only, so it can be
   * attached elsewhere.
   */
  public void detached()
    throws OBaseException
  {
    BaseDbObj newFather = null;
    initBaseDefineImp();
    initAllInfo();
    initComment();
    try {
      // The clone still has persistent set, so the father's addChild links it without saving it
      // again; its dmlTasks list is a separate copy made by clone().
      newFather = (BaseDbObj)clone();
    }
    catch (CloneNotSupportedException e)
    {
      Logger.logPanic(0, 5015, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.10"), e);
    }
    this.fatherObj.addChild(newFather);
    ArrayList children = getChildren();
    for (int i = 0; i < children.size(); i++) {
      BaseDbObj child = (BaseDbObj)children.get(i);
      child.setFatherObj(newFather);
    }
    // Children now belong to the clone, so this object's own child collection is emptied before it
    // loses persistence.
    cleanChildren();
    this.persistent = false;
  }

  /**
   * Guards the subclass hook: the child must be persistent and already held by this father,
   * otherwise a panic is logged instead of re-indexing.
   */
  protected final void rebuildIndexForChild(BaseDbObj child)
    throws OBaseException
  {
    if (!child.isPersistent())
      Logger.logPanic(0, 5008, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.11"));
    else if (!isContainChild(child))
      Logger.logPanic(0, 5008, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.12"));
    else
      rebuildIndexForChildImp(child);
  }

  protected abstract void rebuildIndexForChildImp(BaseDbObj child)
    throws OBaseException;

  protected void checkConnection()
    throws OBaseException
  {
    // Uses getBaseConn rather than the field so a connection inherited from an ancestor also
    // passes the check.
    if (getBaseConn() == null)
      Logger.logFatal(0, 5000);
  }

  protected void cleanBaseDefine()
  {
    this.oid = null;
  }

  protected final void cleanAcl() {
    this.acl = null;
  }

  protected final void cleanComment()
  {
    this.comment = null;
  }

  protected abstract void cleanChildren();

  public String getComment()
    throws OBaseException
  {
    if ((isPersistent()) && (this.comment == null)) {
      initComment();
    }
    return this.comment;
  }

  /**
   * Reads the description row with objsubid 0 for this oid and takes column 1 of row 1, using
   * 1-based indexes; no row, a null, or a blank value leaves the comment as an empty string.
   */
  protected void initCommentImp()
    throws OBaseException
  {
    SQLResult result = null;
    String sql = "select description from INFO_SCHEM.V_SYS_DESCRIPTION where objoid=" + 
      getOid() + " and " + "objsubid" + " = 0";
    try {
      result = getBaseConn().executeQueryGetSQLResult(0, sql);
      if (result.getRowNum() > 0)
        this.comment = ObjectConverter.convertToString(result.getRow(1).getObject(1));
    }
    catch (SQLException e)
    {
      // A query failure is only logged as an error; the code after it still turns a null comment
      // into an empty string.
      Logger.logError(0, 5001, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.19") + this, e);
    }

    if ((this.comment == null) || (this.comment.trim().equals("")))
      this.comment = "";
  }

  protected abstract void initBaseDefineImp()
    throws OBaseException;

  protected abstract void initACLImp()
    throws OBaseException;

  protected abstract void initChildrenImp()
    throws OBaseException;

  /**
   * Clears the cache before reloading so the subclass implementation starts from null, for example
   * when the comment was removed in the database.
   */
  public void initComment()
    throws OBaseException
  {
    if (isPersistent()) {
      cleanComment();
      initCommentImp();
    } else {
      Logger.logFatal(0, 5010, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.22") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.23"));
    }
  }

  public void initAcl() throws OBaseException {
    if (isPersistent()) {
      cleanAcl();
      initACLImp();

      // An ACL the subclass could not load becomes an empty string, so getAcl will not query again
      // for this object.
      if (this.acl == null) {
        this.acl = "";
      }
    } else {
      Logger.logFatal(0, 5011, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.25") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.26"));
    }
  }

  public final void initBaseDefine()
    throws OBaseException
  {
    if (isPersistent()) {
      cleanBaseDefine();
      initBaseDefineImp();
    } else {
      Logger.logFatal(0, 5009, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.27") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.28"));
    }
  }

  public final void initChildren() throws OBaseException {
    if (isPersistent())
      initChildrenImp();
    else
      Logger.logFatal(0, 5012, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.29") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.30"));
  }

  /**
   * Loads in this order: base definition first so the oid is fresh before the comment query uses
   * it, then comment, ACL and children; each step needs the object to be persistent.
   */
  public final void initAllInfo()
    throws OBaseException
  {
    initBaseDefine();
    initComment();
    initAcl();
    initChildren();
  }

  /**
   * Only clears the cache; the comment is fetched again on the next getComment call.
   */
  public void refreshComment() throws OBaseException {
    if (isPersistent())
      cleanComment();
    else
      Logger.logFatal(0, 5018, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.31") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.32"));
  }

  public void refreshAcl()
    throws OBaseException
  {
    if (isPersistent())
      cleanAcl();
    else
      Logger.logFatal(0, 5019, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.33") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.34"));
  }

  public void refreshBaseDefine()
    throws OBaseException
  {
    if (isPersistent())
      cleanBaseDefine();
    else
      Logger.logFatal(0, 5017, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.35") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.36"));
  }

  public void refreshChildren() throws OBaseException
  {
    if (isPersistent())
      cleanChildren();
    else
      Logger.logFatal(0, 5021, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.37") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.38"));
  }

  /**
   * Any failure while clearing the caches is reported through logFatal with this object's full
   * name.
   */
  public void refreshAllInfo()
    throws OBaseException
  {
    try
    {
      refreshBaseDefine();
      refreshComment();
      refreshAcl();
      refreshChildren();
    }
    catch (Exception e) {
      Logger.logFatal(0, 5022, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.39") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.40"), e);
    }
  }

  /**
   * A read-only object counts as persistent even when its persistent flag is false.
   */
  public final boolean isPersistent()
  {
    if (this.readOnly) return true;
    return this.persistent;
  }

  /**
   * Builds each ancestor name from the root down with dot separators, prefixes this object's type
   * name and a colon, and drops the trailing dot; for a table t in schema s under root d with type
   * TABLE: ".t" gives "t.", then "s.t.", then "d.s.t.", then "TABLE:d.s.t." and finally
   * "TABLE:d.s.t".
   */
  public String getFullName() {
    StringBuffer result = new StringBuffer();
    for (BaseDbObj obj = this; obj != null; 
      obj = obj.getFatherObj()) {
      result.insert(0, '.').insert(0, obj.getName());
    }
    result.insert(0, ':').insert(0, getTypeName());
    return result.substring(0, result.length() - 1);
  }

  public String getAcl()
    throws OBaseException
  {
    if ((isPersistent()) && (this.acl == null))
      initAcl();
    return this.acl;
  }

  /**
   * Turns the stored ACL text into grant statements whose target is named according to the kind of
   * object; only the table branch continues when the object ACL is blank, because column ACLs may
   * still exist.
   */
  public String getAclDefine() throws OBaseException
  {
    String acl = getAcl();
    StringBuffer aclDefine = new StringBuffer();
    if ((this instanceof TableDbObj)) {
      TableDbObj table = (TableDbObj)this;
      // Tables are qualified by the father's name, so the target is quoted father name, a dot,
      // then the quoted table name.
      String full_table_name = UniverStringUtil.toDBString(
        table.getFatherObj().getName()) + "." + 
        UniverStringUtil.toDBString(this.name);
      if ((acl != null) && (acl.trim().length() != 0)) {
        aclDefine.append(
          UniverStringUtil.parseACL(acl, getTypeName() + " " + full_table_name));
      }
      // Each column with a non-blank ACL adds its own statements after the table-level ones, in
      // column-list order.
      List columns = table.getColumnList();
      for (int i = 0; i < columns.size(); i++) {
        ColData column = (ColData)columns.get(i);
        String colAcl = column.getColAcl();
        if ((colAcl != null) && (colAcl.trim().length() != 0))
          aclDefine.append(
            UniverStringUtil.parseColACL(colAcl, column.getName(), getTypeName() + " " + full_table_name));
      }
    }
    else {
      if (acl == null || acl.trim().length() == 0) {
        return "";
      }
      if ((!(this instanceof SeqDbObj)) && (!(this instanceof PackageDbObj))) {
        // Procedures keep their type name with no argument list; functions are granted as FUNCTION
        // with a list built from argument types only.
        if ((this instanceof ProcDbObj)) {
          ProcDbObj procDbObj = (ProcDbObj)this;
          String full_prog_name = 
            UniverStringUtil.toDBString(
            procDbObj.getFatherObj().getName()) + "." + 
            UniverStringUtil.toDBString(this.name);
          String prog_type = getTypeName();
          String parameter = "";
          if (!procDbObj.isProcedure()) {
            prog_type = "FUNCTION";
            String argument = "(";
            // Keeps the text after the last space of each comma-separated argument; for "a
            // integer, b varchar" this gives "(integer,varchar)", a single "x int" gives "(int)"
            // and an empty argument string gives "()".
            String arguments = procDbObj.getFuncData().getFuncArguments().trim();

            if (!arguments.equals("")) {
              if (arguments.contains(",")) {
                String[] args = arguments.split(",");

                for (int i = 0; i < args.length; i++) {
                  String arg = args[i].trim();
                  String type = arg.substring(arg.lastIndexOf(" ") + 1, arg.length());
                  argument = argument + type + ",";
                }
                // Drops the comma left after the last type.
                argument = argument.substring(0, argument.length() - 1);
              } else {
                argument = argument + arguments.substring(arguments.lastIndexOf(" ") + 1, arguments.length());
              }
            }
            parameter = argument + ")";
          }
          aclDefine.append(UniverStringUtil.parseACL(acl, prog_type + ' ' + full_prog_name + parameter));
        } else {
          aclDefine.append(
            UniverStringUtil.parseACL(acl, 
            getTypeName() + ' ' + UniverStringUtil.toDBString(
            this.name)));
        }
      } else {
        // Sequences and packages are also qualified by the father's name, unlike the other object
        // kinds in the branch above, which use only their own name.
        String full_seq_or_pkg = UniverStringUtil.toDBString(
          getFatherObj().getName()) + 
          "." + UniverStringUtil.toDBString(this.name);
        aclDefine.append(
          UniverStringUtil.parseACL(acl, getTypeName() + ' ' + full_seq_or_pkg));
      }
    }

    return aclDefine.toString();
  }

  public abstract String getCommentDefine()
    throws OBaseException;

  /**
   * Returns a copy of the list so callers can iterate while commitModify or rollbackModify changes
   * the original; the task objects themselves are shared.
   */
  public ArrayList getModifyTasks()
  {
    return (ArrayList)this.dmlTasks.clone();
  }

  /**
   * Joins each pending task's SQL in list order, each followed by a newline; an empty task list
   * yields an empty string.
   */
  public final String getDMLSql() throws OBaseException {
    StringBuffer dml_sql = new StringBuffer();
    for (int i = 0; i < this.dmlTasks.size(); i++) {
      DbObjDMLTask task = (DbObjDMLTask)this.dmlTasks.get(i);
      dml_sql.append(task.getTaskSql() + "\n");
    }
    return dml_sql.toString();
  }

  /**
   * A null from the subclass is turned into a new empty list, so callers can always iterate the
   * result.
   */
  public final ArrayList getChildren() throws OBaseException {
    ArrayList children = getChildrenInner();
    if (children == null) {
      children = new ArrayList();
    }
    return children;
  }
  protected abstract ArrayList getChildrenInner()
    throws OBaseException;

  /**
   * A persistent object only commits its pending tasks; a new one creates its definition and then,
   * except for views, applies its ACL and comment. It also sets reCreated, which the two-flag
   * overload below does not.
   */
  protected void save() throws OBaseException {
    checkConnection();
    if (isPersistent())
      commitModify();
    else {
      saveBaseDefine();
      if(!(this instanceof ViewDbObj)) {
        saveAcl();
        saveComment();
      }
    }
    this.persistent = true;
    reCreated = true;
  }

  /**
   * Same flow as save() but passes the nologging and isDataBack flags to the definition SQL and
   * leaves reCreated untouched.
   */
  protected void save(boolean nologging, boolean isDataBack) throws OBaseException {
    checkConnection();
    if (isPersistent()) {
      commitModify();
    } else {
      saveBaseDefine(nologging, isDataBack);
      if (!(this instanceof ViewDbObj)) {
        saveAcl();
        saveComment();
      }
    }
    this.persistent = true;
  }

  /**
   * Runs a copy of the pending tasks in order; on the first failure the task list is cleared and
   * everything is reloaded from the database before the failing task's description is reported.
   */
  public void commitModify() throws OBaseException {
    if (isPersistent()) {
      ArrayList tasks = getModifyTasks();
      for (int i = 0; i < tasks.size(); i++) {
        DbObjDMLTask task = (DbObjDMLTask)tasks.get(i);
        try {
          task.execute();
        }
        catch (Exception e) {
          rollbackModify();
          Logger.logFatal(0, 5261, 
          	UniverLanguage.getString("LogicalBR.BaseDbObj.46") + this + 
          	       UniverLanguage.getString("LogicalBR.BaseDbObj.47") + 
          	       task.getTaskDescription() + 
          	       UniverLanguage.getString("LogicalBR.BaseDbObj.48"), 
          	       e);
        }
      }
    }
    else
    {
      Logger.logFatal(0, 5261, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.49") + this + 
      	       UniverLanguage.getString("LogicalBR.BaseDbObj.50"));
    }
  }

  /**
   * Discards all pending tasks and reloads every cached part, so in-memory edits are replaced by
   * the database state.
   */
  public void rollbackModify() throws OBaseException {
    this.dmlTasks.clear();
    initAllInfo();
  }

  /**
   * Runs the subclass's create SQL with the tab code chosen by getTab; for a sequence, when
   * VersionCompare.BACKUP_SEQUENCE_INITVALUE is set, the saved last value is then restored.
   */
  protected final void saveBaseDefine() throws OBaseException {
    String defineSql = getBaseDefine();
    int tab = getTab();
    try {
      this.baseConn.executeUpdate(tab, defineSql);
      if (this instanceof SeqDbObj) {
        if (VersionCompare.BACKUP_SEQUENCE_INITVALUE)
          setVal((SeqDbObj)this);
      }
    }
    catch (SQLException e) {
      // One exact error message, matched including its trailing newline, is ignored; any other
      // SQLException is reported through logFatal.
      if (!e.getLocalizedMessage().equals("ERROR, 授权失败, 用户已经具有权限\n"))
      {
        Logger.logFatal(tab, 5003, 
          UniverLanguage.getString("LogicalBR.BaseDbObj.51") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.52"), 
          e);
      }
    }

    // Marked persistent even when that one message was ignored.
    this.persistent = true;
  }

  /**
   * Only a sequence that has been called gets its value restored, through SETVAL on the quoted
   * father-qualified sequence name with the saved last value.
   */
  private void setVal(SeqDbObj seq) {
    if (seq.isSeqIsCalled()) {
      String setValSQL = "SELECT SETVAL('" + UniverStringUtil.toDBString(seq.getFatherObj().getName()) + "." + UniverStringUtil.toDBString(seq.getName()) + "', " + seq.getSeqLastVal() + ")";

      this.baseConn.executeSQLQuery(setValSQL);
    }
  }

  protected final void saveBaseDefine(boolean nologging, boolean isDataBack)
    throws OBaseException
  {
    String defineSql = getBaseDefine(nologging, isDataBack);
    int tab = getTab();
    try {
      this.baseConn.executeUpdate(tab, defineSql);
    }
    catch (SQLException e) {
      if (!e.getLocalizedMessage().equals("ERROR, 授权失败, 用户已经具有权限\n"))
      {
        Logger.logFatal(tab, 5003, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.51") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.52"), 
        	e);
      }

    }

    this.persistent = true;
  }

  /**
   * Runs caller-supplied SQL with the same error filtering, but unlike the other overloads does
   * not change the persistent flag.
   */
  protected final void saveBaseDefine(String sql) throws OBaseException {
    int tab = getTab();
    try {
      this.baseConn.executeUpdate(tab, sql);
    }
    catch (SQLException e) {
      if (!e.getLocalizedMessage().equals("ERROR, 授权失败, 用户已经具有权限\n"))
      {
        Logger.logFatal(tab, 5003, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.51") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.52"), 
        	e);
      }

    }
  }

  /**
   * Tries the statements as one prepared update first and falls back to the single SQL string if
   * that fails; the first error is then still reported unless it is the ignored message.
   */
  protected final void saveBaseDefineV2(String[] sqlArr, String sql)
    throws OBaseException
  {
    int tab = getTab();
    try {
      this.baseConn.executeSQLPreparedUpdate(tab, sqlArr);
    }
    catch (SQLException e) {
      try {
        this.baseConn.executeUpdate(tab, sql);
      }
      catch (SQLException e2)
      {
        Logger.logFatal(tab, 5003, e2);
      }
      if (!e.getLocalizedMessage().equals("ERROR, 授权失败, 用户已经具有权限\n"))
      {
        Logger.logFatal(tab, 5003, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.51") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.52"), 
        	e);
      }

    }
  }

  /**
   * Picks the code passed to executeUpdate by subclass; checks run in this order so the first
   * matching type wins, giving 1 for SchemaDbObj, 2 for TableDbObj, 1 for EntityDbObj and
   * TableConstraintDbObj, and 0 for all others.
   */
  private int getTab() {
    int tab = 0;
    if ((this instanceof SchemaDbObj))
      tab = 1;
    else if ((this instanceof TableDbObj))
      tab = 2;
    else if ((this instanceof EntityDbObj))
      tab = 1;
    else if ((this instanceof TableConstraintDbObj)) {
      tab = 1;
    }

    return tab;
  }

  /**
   * Skips the connection call when no grant statements were built, for example when the ACL is
   * blank.
   */
  protected final void saveAcl() throws OBaseException {
    String aclDefine = getAclDefine();
    if ((aclDefine != null) && (aclDefine.length() != 0))
      try {
        this.baseConn.executeUpdate(1, aclDefine);
      }
      catch (SQLException e) {
        Logger.logFatal(0, 5004, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.53") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.54"), 
        	e);
      }
  }

  /**
   * The subclass's comment SQL may be null or empty, in which case nothing is run.
   */
  protected final void saveComment()
    throws OBaseException
  {
    String defineSql = getCommentDefine();
    if ((defineSql != null) && (defineSql.length() != 0))
      try {
        this.baseConn.executeUpdate(1, defineSql);
      }
      catch (SQLException e) {
        Logger.logFatal(0, 5005, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.55") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.56"), 
        	e);
      }
  }

  /**
   * Needs a persistent parent. When the child's father logically equals this one, a new child is
   * checked for duplicates, saved and then linked; setFatherObj then points it at this exact
   * instance.
   */
  public BaseDbObj addChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj result = null;
    if (isPersistent()) {
      if (child.getFatherObj().LogicEquals(this)) {
        if (!child.isPersistent()) {
          if (isContainChild(child)) {
            Logger.logFatal(0, 5006, 
            	UniverLanguage.getString("LogicalBR.BaseDbObj.61") + child + 
            		UniverLanguage.getString("LogicalBR.BaseDbObj.62"));
          }

          child.save();
        }
        result = addChildInner(child);
        child.setFatherObj(this);
      }
      else {
        // A child built under a different father is detached if it was persistent, reparented to
        // this object and added again through the same path.
        Logger.logWarning(0, 5006, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.57") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.58") + 
        		child.getFatherObj() + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.59") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.60"));
        if (child.isPersistent()) {
          child.detached();
        }
        child.setFatherObj(this);
        addChild(child);
      }
    }
    else {
      Logger.logFatal(0, 5006, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.63") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.64") + child);
    }

    // Set on every path, including the one where the parent was not persistent.
    child.persistent = true;
    return result;
  }

  /**
   * Same flow as addChild(child) but saves a new child with the nologging and isDataBack flags,
   * and the reparent path recurses into this overload.
   */
  public BaseDbObj addChild(BaseDbObj child, boolean nologging, boolean isDataBack) throws OBaseException
  {
    BaseDbObj result = null;
    if (isPersistent()) {
      if (child.getFatherObj().LogicEquals(this)) {
        if (!child.isPersistent()) {
          if (isContainChild(child)) {
            Logger.logFatal(0, 5006, 
            	UniverLanguage.getString("LogicalBR.BaseDbObj.61") + child + 
            		UniverLanguage.getString("LogicalBR.BaseDbObj.62"));
          }

          child.save(nologging, isDataBack);
        }
        result = addChildInner(child);
        child.setFatherObj(this);
      }
      else {
        Logger.logWarning(0, 5006, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.57") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.58") + 
        		child.getFatherObj() + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.59") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.60"));
        if (child.isPersistent()) {
          child.detached();
        }
        child.setFatherObj(this);
        addChild(child, nologging, isDataBack);
      }
    }
    else {
      Logger.logFatal(0, 5006, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.63") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.64") + child);
    }

    child.persistent = true;
    return result;
  }

  /**
   * Only tables get a temporary save; other object types are ignored and nothing is linked into
   * this parent.
   */
  public void addTempChild(BaseDbObj child)
    throws OBaseException
  {
    if ((child instanceof TableDbObj))
      ((TableDbObj)child).saveTemp();
  }

  /**
   * Same as addChild but without the isContainChild duplicate check for a new child; the
   * mismatched-father path still goes through addChild, which does check.
   */
  public BaseDbObj addUniqueChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj result = null;
    if (isPersistent()) {
      if (child.getFatherObj().LogicEquals(this)) {
        if (!child.isPersistent()) {
          child.save();
        }
        result = addChildInner(child);
        child.setFatherObj(this);
      }
      else {
        Logger.logWarning(0, 5006, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.57") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.58") + 
        		child.getFatherObj() + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.59") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.60"));
        if (child.isPersistent()) {
          child.detached();
        }
        child.setFatherObj(this);
        addChild(child);
      }
    }
    else {
      Logger.logFatal(0, 5006, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.63") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.64") + child);
    }

    child.persistent = true;
    return result;
  }

  /**
   * Identical in flow to addUniqueChild: no duplicate check for a new child, and a reparented
   * child goes through addChild.
   */
  public BaseDbObj addCheckChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj result = null;
    if (isPersistent()) {
      if (child.getFatherObj().LogicEquals(this)) {
        if (!child.isPersistent()) {
          child.save();
        }
        result = addChildInner(child);
        child.setFatherObj(this);
      }
      else {
        Logger.logWarning(0, 5006, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.57") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.58") + 
        		child.getFatherObj() + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.59") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.60"));
        if (child.isPersistent()) {
          child.detached();
        }
        child.setFatherObj(this);
        addChild(child);
      }
    }
    else {
      Logger.logFatal(0, 5006, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.63") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.64") + child);
    }

    child.persistent = true;
    return result;
  }

  /**
   * Identical in flow to addUniqueChild: no duplicate check for a new child, and a reparented
   * child goes through addChild.
   */
  public BaseDbObj addTriggerChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj result = null;
    if (isPersistent()) {
      if (child.getFatherObj().LogicEquals(this)) {
        if (!child.isPersistent()) {
          child.save();
        }

        result = addChildInner(child);
        child.setFatherObj(this);
      }
      else {
        Logger.logWarning(0, 5006, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.57") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.58") + 
        		child.getFatherObj() + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.59") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.60"));
        if (child.isPersistent()) {
          child.detached();
        }
        child.setFatherObj(this);
        addChild(child);
      }
    }
    else {
      Logger.logFatal(0, 5006, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.63") + this + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.64") + child);
    }

    child.persistent = true;
    return result;
  }

  protected abstract BaseDbObj addChildInner(BaseDbObj child)
    throws OBaseException;

  public abstract boolean isContainChild(BaseDbObj child)
    throws OBaseException;

  /**
   * Looks up the stored child matching the given one, which must name this object as its father by
   * full name; a non-persistent parent or a null child is reported through logFatal and null is
   * returned.
   */
  public BaseDbObj getChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj result = null;
    if ((isPersistent()) && (child != null)) {
      if (child.getFatherObj().getFullName().equals(getFullName()))
        result = getChildImp(child);
      else
        Logger.logFatal(0, 5033, 
        	UniverLanguage.getString("LogicalBR.BaseDbObj.65") + child + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.66") + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.67") + this + 
        		UniverLanguage.getString("LogicalBR.BaseDbObj.68"));
    }
    else
    {
      Logger.logFatal(0, 5033, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.69") + child + 
      		UniverLanguage.getString("LogicalBR.BaseDbObj.70"));
    }
    return result;
  }

  protected abstract BaseDbObj getChildImp(BaseDbObj child)
    throws OBaseException;

  /**
   * Looks up this parent's own stored instance and deletes that one, whose delete then removes it
   * from this parent through removeChildImp.
   */
  public void removeChild(BaseDbObj child)
    throws OBaseException
  {
    BaseDbObj old = getChild(child);
    if (old != null)
      old.delete();
  }

  protected abstract void removeChildImp(BaseDbObj child)
    throws OBaseException;

  /**
   * Allowed only for a persistent object whose father is absent or not marked recreated; the
   * database object is dropped first, then the father drops it from its child collection.
   */
  public void delete()
    throws OBaseException
  {
    BaseDbObj father = getFatherObj();
    if (isPersistent() && (father == null || !father.isReCreated())) {
      deleteImp();
      if (father != null)
        father.removeChildImp(this);
    }
    else
    {
      Logger.logFatal(0, 5023, 
      	UniverLanguage.getString("LogicalBR.BaseDbObj.71"));
    }
  }

  protected abstract void deleteImp()
    throws OBaseException;

  public abstract String getBaseDefine()
    throws OBaseException;

  /**
   * Default definition SQL for the two-flag save path is empty; subclasses that support it
   * override this.
   */
  public String getBaseDefine(boolean nologging, boolean isDataBack)
    throws OBaseException
  {
    return "";
  }

  public abstract Class getFatherClass();

  public abstract String getTypeName();

  public String toString()
  {
    return getFullName();
  }

  /**
   * Two objects are logically equal when they have the same runtime class and the same full name,
   * so separate instances loaded for the same database object compare equal.
   */
  public final boolean LogicEquals(Object obj)
  {
    boolean result = false;
    if ((getClass().equals(obj.getClass())) && 
      (getFullName().equals(((BaseDbObj)obj).getFullName())))
    {
      result = true;
    }
    return result;
  }

  /**
   * Shallow copy except that the pending-task list is copied, so adding tasks to the clone does
   * not change this object's list.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    BaseDbObj answer = (BaseDbObj)super.clone();
    answer.dmlTasks = ((ArrayList)this.dmlTasks.clone());
    return answer;
  }

  /**
   * A recreated ancestor marks this object as recreated too, and the flag is stored here, so it
   * stays set even if the ancestor's flag is later cleared.
   */
  public boolean isReCreated() {
    if (this.fatherObj != null && this.fatherObj.isReCreated()) {
      this.reCreated = true;
      return true;
    }
    return this.reCreated;
  }

  public void setReCreated(boolean reCreated)
  {
    this.reCreated = reCreated;
  }
}
