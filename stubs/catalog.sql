-- Stand-in for the vendor server's catalog: schema INFO_SCHEM (info_schem in PostgreSQL) with the
-- views and functions that the backup/restore tool queries, built over pg_catalog of PostgreSQL 15.
-- Not part of the tool. stubs/start-db.sh loads it; loading it again replaces the whole schema.
--
-- Names: the vendor folds unquoted names to upper case, PostgreSQL to lower case. A name that
-- PostgreSQL holds without upper-case letters is shown here in upper case (a-z -> A-Z, see
-- sys_uname); a name with an upper-case letter is shown as it is. The stand-in driver does the
-- reverse on the quoted names of the tool's SQL, so ems.t1 is EMS.T1 to the tool.
-- OIDs are bigint, ACLs are text in the {grantee=privs/grantor,...} form, flags are boolean, codes
-- the tool casts to Integer are integer. Kinds PostgreSQL has no such thing for (synonyms,
-- packages, object types with bodies, full-text indexes, segments, sub-partitions) have views
-- without rows. There is no VALIDDAYS.

\set ON_ERROR_STOP on
SET client_min_messages = warning;
BEGIN;

DROP SCHEMA IF EXISTS info_schem CASCADE;
CREATE SCHEMA info_schem;
GRANT USAGE ON SCHEMA info_schem TO PUBLIC;

-- The tool calls some functions and views without the schema: put info_schem on the search path.
DO $$
BEGIN
    EXECUTE format('ALTER DATABASE %I SET search_path = "$user", public, info_schem', current_database());
END
$$;

------------------------------------------------------------------------------------------------
-- Helpers
------------------------------------------------------------------------------------------------

-- A name as the tool sees it: no upper-case letter -> upper case, otherwise unchanged.
CREATE FUNCTION info_schem.sys_uname(text) RETURNS text LANGUAGE sql IMMUTABLE PARALLEL SAFE AS $$
    SELECT CASE WHEN $1 ~ '[A-Z]' THEN $1
                ELSE translate($1, 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ') END
$$;

-- The reverse, for a name the tool sends: no lower-case letter -> lower case, otherwise unchanged.
CREATE FUNCTION info_schem.sys_lname(text) RETURNS text LANGUAGE sql IMMUTABLE PARALLEL SAFE AS $$
    SELECT CASE WHEN $1 ~ '[a-z]' THEN $1
                ELSE translate($1, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz') END
$$;

-- A relation named by the tool ('"S"."T"', 'S.T', ...) with the case rule applied.
CREATE FUNCTION info_schem.sys_regclass(text) RETURNS regclass LANGUAGE sql STABLE AS $$
    SELECT pg_catalog.to_regclass(pg_catalog.array_to_string(ARRAY(
               SELECT pg_catalog.quote_ident(info_schem.sys_lname(p))
               FROM pg_catalog.unnest(pg_catalog.parse_ident($1)) WITH ORDINALITY AS u(p, n)
               ORDER BY n), '.'))
$$;

-- Definition texts the tool stores and runs again at restore: printed with only pg_catalog on
-- the search path, so every other object in them is schema-qualified.
CREATE FUNCTION info_schem.sys_get_expr(pg_node_tree, oid) RETURNS text LANGUAGE sql STABLE
SET search_path = pg_catalog AS $$
    SELECT pg_catalog.pg_get_expr($1, $2)
$$;

CREATE FUNCTION info_schem.sys_get_viewdef(oid) RETURNS text LANGUAGE sql STABLE
SET search_path = pg_catalog AS $$
    SELECT pg_catalog.pg_get_viewdef($1)
$$;

-- The text after CHECK, with its own parentheses (the tool writes "CHECK" || consrc).
CREATE FUNCTION info_schem.sys_get_checksrc(oid) RETURNS text LANGUAGE sql STABLE
SET search_path = pg_catalog AS $$
    SELECT pg_catalog.regexp_replace(pg_catalog.pg_get_constraintdef($1), '^CHECK ', '')
$$;

-- Splits a list printed by pg_get_expr at its top-level commas.
CREATE FUNCTION info_schem.sys_split_list(text) RETURNS text[] LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    res text[] := '{}';
    cur text := '';
    depth int := 0;
    q text := NULL;
    ch text;
BEGIN
    IF $1 IS NULL THEN
        RETURN NULL;
    END IF;
    FOR i IN 1 .. length($1) LOOP
        ch := substr($1, i, 1);
        IF q IS NOT NULL THEN
            IF ch = q THEN
                q := NULL;
            END IF;
        ELSIF ch IN ('''', '"') THEN
            q := ch;
        ELSIF ch IN ('(', '[') THEN
            depth := depth + 1;
        ELSIF ch IN (')', ']') THEN
            depth := depth - 1;
        ELSIF ch = ',' AND depth = 0 THEN
            res := res || btrim(cur);
            cur := '';
            CONTINUE;
        END IF;
        cur := cur || ch;
    END LOOP;
    RETURN res || btrim(cur);
END
$$;

-- A parameter default as the tool writes it back: DEFAULT '<value>'. A quoted literal gives its
-- text (quotes left doubled), a number gives the number, NULL gives NULL.
CREATE FUNCTION info_schem.sys_param_default(text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE
        WHEN $1 IS NULL OR $1 ~* '^NULL(::[^'']*)?$' THEN NULL
        WHEN $1 ~ '^''(?:[^'']|'''')*''(::[^'']*)?$' THEN substring($1 from '^''((?:[^'']|'''')*)''')
        WHEN $1 ~ '^\(?-?[0-9]+(\.[0-9]+)?\)?(::[^'']*)?$' THEN substring($1 from '-?[0-9]+(?:\.[0-9]+)?')
        ELSE $1 END
$$;

-- The value list a partition bound gives after VALUES LESS THAN (...) / VALUES (...); '' for hash.
CREATE FUNCTION info_schem.sys_part_value(text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE
        WHEN $1 = 'DEFAULT' THEN 'DEFAULT'
        WHEN $1 LIKE 'FOR VALUES FROM %' THEN substring($1 from '^FOR VALUES FROM \(.*\) TO \((.*)\)$')
        WHEN $1 LIKE 'FOR VALUES IN %' THEN substring($1 from '^FOR VALUES IN \((.*)\)$')
        ELSE '' END
$$;

------------------------------------------------------------------------------------------------
-- Functions the tool calls
------------------------------------------------------------------------------------------------

-- Owner name; 'unknown (UID=n)' (the form the tool tests for) when there is no such role.
CREATE FUNCTION info_schem.sys_get_userbyid(bigint) RETURNS text LANGUAGE sql STABLE AS $$
    SELECT coalesce((SELECT info_schem.sys_uname(r.rolname::text) FROM pg_catalog.pg_roles r WHERE r.oid = $1),
                    'unknown (UID=' || $1 || ')')
$$;

-- CREATE [UNIQUE] INDEX name ON schema.table ...; "ON ONLY" of a partitioned table's index is
-- dropped, so that running it again indexes the partitions as well.
CREATE FUNCTION info_schem.sys_get_indexdef(bigint) RETURNS text LANGUAGE sql STABLE
SET search_path = pg_catalog AS $$
    SELECT pg_catalog.regexp_replace(pg_catalog.pg_get_indexdef($1::oid), ' ON ONLY ', ' ON ')
$$;

-- '' when the relation is in the database's default tablespace (no TABLESPACE clause then).
CREATE FUNCTION info_schem.sys_get_tablespace_name(bigint) RETURNS text LANGUAGE sql STABLE AS $$
    SELECT coalesce((SELECT info_schem.sys_uname(t.spcname::text)
                     FROM pg_catalog.pg_class c JOIN pg_catalog.pg_tablespace t ON t.oid = c.reltablespace
                     WHERE c.oid = $1), '')
$$;

-- Segment storage: PostgreSQL has none, NULL means "no storage clause".
CREATE FUNCTION info_schem.sys_get_seg_init(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_next(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_maxsize(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_pctincrease(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_pctused(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_pctfree(bigint) RETURNS bigint LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::bigint $$;
CREATE FUNCTION info_schem.sys_get_seg_buffer_scheme(bigint) RETURNS text LANGUAGE sql IMMUTABLE AS $$ SELECT NULL::text $$;

-- Type text for DDL. Built-in types without a modifier come as their type name (int4, varchar,
-- bool, ...), which the tool knows; other built-in types qualified with pg_catalog; types with a
-- modifier, interval and types of other schemas as format_type prints them (schema-qualified).
-- The unqualified call format_type(a.paramtyp, a.typmod) reaches this one because paramtyp is
-- bigint (an exact match); pg_catalog.format_type(oid, integer) is left as it is.
CREATE FUNCTION info_schem.format_type(bigint, integer) RETURNS text LANGUAGE sql STABLE
SET search_path = pg_catalog AS $$
    SELECT coalesce((
        SELECT CASE
            WHEN t.typnamespace <> 'pg_catalog'::regnamespace OR coalesce($2, -1) >= 0
                 OR t.typname = 'interval' THEN pg_catalog.format_type($1::oid, $2)
            WHEN ltrim(t.typname, '_') IN ('bool', 'bytea', 'name', 'int8', 'int2', 'int4', 'regproc',
                 'text', 'oid', 'float4', 'float8', 'bpchar', 'varchar', 'date', 'time', 'timestamp',
                 'timestamptz', 'timetz', 'bit', 'varbit', 'numeric', 'refcursor', 'regclass',
                 'regtype', 'regprocedure', 'regoper', 'regoperator', 'record', 'cstring', 'void',
                 'trigger', 'internal', 'xml', 'aclitem') THEN t.typname::text
            ELSE 'pg_catalog.' || pg_catalog.quote_ident(t.typname::text) END
        FROM pg_catalog.pg_type t WHERE t.oid = $1),
        pg_catalog.format_type($1::oid, $2))
$$;

CREATE FUNCTION info_schem.current_database() RETURNS text LANGUAGE sql STABLE AS $$
    SELECT info_schem.sys_uname(pg_catalog.current_database()::text)
$$;

-- For the tool's "(select INFO_SCHEM.current_user)": the driver adds the parentheses.
CREATE FUNCTION info_schem."current_user"() RETURNS text LANGUAGE sql STABLE AS $$
    SELECT info_schem.sys_uname(CURRENT_USER::text)
$$;

-- Text 'true'/'false' (the tool compares the text with "true").
CREATE FUNCTION info_schem.sys_is_currentuser_dba() RETURNS text LANGUAGE sql STABLE AS $$
    SELECT CASE WHEN r.rolsuper THEN 'true' ELSE 'false' END
    FROM pg_catalog.pg_roles r WHERE r.rolname = CURRENT_USER
$$;

CREATE FUNCTION info_schem.sys_reindex_table(bigint) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    EXECUTE format('REINDEX TABLE %s', $1::oid::regclass);
END
$$;

CREATE FUNCTION info_schem.versiondetail() RETURNS text LANGUAGE sql STABLE AS $$
    SELECT pg_catalog.version()
$$;

-- Audit call at the end of a restore: accepted, nothing recorded.
CREATE FUNCTION info_schem.restore_from_version(text, boolean) RETURNS boolean LANGUAGE sql IMMUTABLE AS $$
    SELECT true
$$;

-- ACL columns are text already; array_out(x) gives them back unchanged.
CREATE FUNCTION info_schem.array_out(text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
    SELECT $1
$$;

-- SETVAL('"S"."Q"', n) names the sequence in a literal: the case rule is applied here. The
-- unqualified call with a literal reaches this one (text is preferred for an unknown literal).
CREATE FUNCTION info_schem.setval(text, bigint) RETURNS bigint LANGUAGE sql AS $$
    SELECT pg_catalog.setval(info_schem.sys_regclass($1), $2)
$$;

-- A sequence's values in the columns of the vendor's sequence relation, for the driver's
-- rewrite of "SELECT LASTVALUE,CACHE,INCREMENT,MAXVALUE,MINVALUE,CYCLE,INITVALUE,ISCALLED FROM S.Q"
-- into "... FROM INFO_SCHEM.SYS_SEQUENCE_VALUES('S.Q')" (any quoting of S.Q; case rule applied).
CREATE FUNCTION info_schem.sys_sequence_values(text)
RETURNS TABLE (lastvalue bigint, cache bigint, increment bigint, maxvalue bigint, minvalue bigint,
               cycle integer, initvalue bigint, iscalled integer)
LANGUAGE plpgsql STABLE AS $$
#variable_conflict use_column
DECLARE
    rel regclass := info_schem.sys_regclass($1);
    lv bigint;
    ic boolean;
BEGIN
    IF rel IS NULL OR NOT EXISTS (SELECT 1 FROM pg_catalog.pg_sequence s WHERE s.seqrelid = rel) THEN
        RAISE EXCEPTION 'sequence "%" does not exist', $1 USING ERRCODE = '42P01';
    END IF;
    EXECUTE format('SELECT last_value, is_called FROM %s', rel) INTO lv, ic;
    RETURN QUERY
        SELECT lv, s.seqcache, s.seqincrement, s.seqmax, s.seqmin, s.seqcycle::integer, s.seqstart, ic::integer
        FROM pg_catalog.pg_sequence s WHERE s.seqrelid = rel;
END
$$;

------------------------------------------------------------------------------------------------
-- Views
------------------------------------------------------------------------------------------------

CREATE VIEW info_schem.v_sys_database AS
SELECT d.oid::bigint AS oid,
       info_schem.sys_uname(d.datname::text) AS datname,
       d.datdba::bigint AS datdba,
       -- the tool's DB_ENCODING table (index = code); UTF8 is 6 as in PostgreSQL
       coalesce(array_position(ARRAY['SQL_ASCII', 'EUC_JP', 'EUC_CN', 'EUC_KR', 'EUC_TW', 'JOHAB', 'UTF8',
           'MULE_INTERNAL', 'LATIN1', 'LATIN2', 'LATIN3', 'LATIN4', 'LATIN5', 'LATIN6', 'LATIN7', 'LATIN8',
           'LATIN9', 'LATIN10', 'WIN1256', 'TCVN', 'WIN874', 'KOI8R', 'WIN1251', 'ALT', 'ISO_8859_5',
           'ISO_8859_6', 'ISO_8859_7', 'ISO_8859_8', 'SJIS', 'BIG5', 'GBK', 'UHC', 'WIN1250', 'GB18030'],
           pg_encoding_to_char(d.encoding)::text) - 1, d.encoding) AS encoding,
       d.datacl::text AS datacl
FROM pg_catalog.pg_database d
WHERE d.datname = pg_catalog.current_database();

CREATE VIEW info_schem.v_sys_user AS
SELECT info_schem.sys_uname(r.rolname::text) AS usename,
       r.oid::bigint AS usesysid,
       r.rolcreatedb AS usecreatedb,
       r.rolsuper AS usesuper,
       r.rolreplication AS userepl,
       r.rolcanlogin AS usecanlogin,
       '********'::text AS passwd,
       r.rolvaliduntil AS valuntil
FROM pg_catalog.pg_roles r;

CREATE VIEW info_schem.sys_shadow AS
SELECT info_schem.sys_uname(r.rolname::text) AS usename,
       r.oid::bigint AS usesysid,
       r.rolcreatedb AS usecreatedb,
       r.rolsuper AS usesuper,
       NULL::text AS passwd,
       r.rolvaliduntil AS valuntil
FROM pg_catalog.pg_roles r;

-- User schemas only (no pg_*, information_schema, info_schem). NSPACL is '' for a schema with
-- default privileges (PostgreSQL's NULL): the tool stores the schema ACL as it reads it.
CREATE VIEW info_schem.v_sys_namespace AS
SELECT n.oid::bigint AS oid,
       info_schem.sys_uname(n.nspname::text) AS nspname,
       n.nspowner::bigint AS nspowner,
       coalesce(n.nspacl::text, '') AS nspacl
FROM pg_catalog.pg_namespace n
WHERE n.nspname !~ '^pg_' AND n.nspname NOT IN ('information_schema', 'info_schem');

-- The vendor's relkind codes: r table, t temporary table, f partitioned table, i index,
-- S sequence, v view (m materialized view, c composite type). TOAST tables, foreign tables and
-- partitions (they belong to their partitioned table, see v_sys_tab_partitions) are left out.
CREATE VIEW info_schem.v_sys_class AS
SELECT c.oid::bigint AS oid,
       info_schem.sys_uname(c.relname::text) AS relname,
       c.relnamespace::bigint AS relnamespace,
       CASE WHEN c.relkind = 'p' THEN 'f'
            WHEN c.relkind = 'I' THEN 'i'
            WHEN c.relkind = 'r' AND c.relpersistence = 't' THEN 't'
            ELSE c.relkind::text END AS relkind,
       c.relowner::bigint AS relowner,
       c.relacl::text AS relacl,
       c.relnatts::integer AS relnatts,
       c.relfilenode::bigint AS relsid,
       c.reltablespace::bigint AS reltablespace,
       c.relpersistence::text AS relpersistence,
       c.reltype::bigint AS reltype
FROM pg_catalog.pg_class c
WHERE c.relkind NOT IN ('t', 'f') AND NOT c.relispartition;

CREATE VIEW info_schem.sys_class AS
SELECT * FROM info_schem.v_sys_class;

CREATE VIEW info_schem.sys_depend AS
SELECT d.classid::bigint AS classid, d.objid::bigint AS objid, d.objsubid AS objsubid,
       d.refclassid::bigint AS refclassid, d.refobjid::bigint AS refobjid, d.refobjsubid AS refobjsubid,
       d.deptype::text AS deptype
FROM pg_catalog.pg_depend d;

CREATE VIEW info_schem.sys_rewrite AS
SELECT r.oid::bigint AS oid, info_schem.sys_uname(r.rulename::text) AS rulename,
       r.ev_class::bigint AS ev_class, r.ev_type::text AS ev_type
FROM pg_catalog.pg_rewrite r;

CREATE VIEW info_schem.v_sys_description AS
SELECT d.objoid::bigint AS objoid, d.classoid::bigint AS classoid, d.objsubid AS objsubid,
       d.description AS description
FROM pg_catalog.pg_description d;

-- ATTHASDEF is false for generated columns (their expression is no DEFAULT).
CREATE VIEW info_schem.v_sys_attribute AS
SELECT a.attrelid::bigint AS attrelid,
       info_schem.sys_uname(a.attname::text) AS attname,
       a.atttypid::bigint AS atttypid,
       a.attlen::integer AS attlen,
       a.attnum::integer AS attnum,
       a.attndims::integer AS attndims,
       a.atttypmod AS atttypmod,
       a.attnotnull AS attnotnull,
       a.atthasdef AND a.attgenerated = '' AS atthasdef,
       a.attisdropped AS attisdropped,
       a.attacl::text AS attacl
FROM pg_catalog.pg_attribute a;

-- ADSRC: the default as PostgreSQL prints it, with nextval( written NEXTVAL( as the tool expects.
CREATE VIEW info_schem.v_sys_attrdef AS
SELECT d.oid::bigint AS oid,
       d.adrelid::bigint AS adrelid,
       d.adnum::integer AS adnum,
       regexp_replace(info_schem.sys_get_expr(d.adbin, d.adrelid), '\mnextval\(', 'NEXTVAL(', 'g') AS adsrc
FROM pg_catalog.pg_attrdef d;

CREATE VIEW info_schem.v_sys_table AS
SELECT info_schem.sys_uname(n.nspname::text) AS schemaname,
       info_schem.sys_uname(c.relname::text) AS tablename,
       info_schem.sys_get_userbyid(c.relowner::bigint) AS tableowner,
       info_schem.sys_get_tablespace_name(c.oid::bigint) AS tablespace,
       c.relhasindex AS hasindexes,
       c.relhastriggers AS hastriggers
FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
WHERE c.relkind IN ('r', 'p') AND NOT c.relispartition
  AND n.nspname !~ '^pg_' AND n.nspname NOT IN ('information_schema', 'info_schem');

-- definition: the query text ending in ';', tables schema-qualified.
CREATE VIEW info_schem.v_sys_views AS
SELECT info_schem.sys_uname(n.nspname::text) AS schemaname,
       info_schem.sys_uname(c.relname::text) AS viewname,
       info_schem.sys_get_userbyid(c.relowner::bigint) AS viewowner,
       info_schem.sys_get_viewdef(c.oid) AS definition
FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
WHERE c.relkind = 'v'
  AND n.nspname !~ '^pg_' AND n.nspname NOT IN ('information_schema', 'info_schem');

-- The shape of JDBC getColumns (tables, views, partitioned tables; info_schem included, so the
-- tool's probes for optional catalog columns find none).
CREATE VIEW info_schem.v_sys_columns AS
SELECT info_schem.sys_uname(pg_catalog.current_database()::text) AS table_cat,
       info_schem.sys_uname(n.nspname::text) AS table_schem,
       info_schem.sys_uname(c.relname::text) AS table_name,
       info_schem.sys_uname(a.attname::text) AS column_name,
       upper(info_schem.format_type(a.atttypid::bigint, a.atttypmod)) AS type_name,
       col_description(c.oid, a.attnum) AS remarks,
       regexp_replace(info_schem.sys_get_expr(d.adbin, d.adrelid), '\mnextval\(', 'NEXTVAL(', 'g') AS column_def,
       a.attnum::integer AS ordinal_position,
       CASE WHEN a.attnotnull THEN 'NO' ELSE 'YES' END AS is_nullable
FROM pg_catalog.pg_attribute a
     JOIN pg_catalog.pg_class c ON c.oid = a.attrelid
     JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
     LEFT JOIN pg_catalog.pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum
WHERE a.attnum > 0 AND NOT a.attisdropped
  AND c.relkind IN ('r', 'p', 'v', 'm') AND NOT c.relispartition
  AND n.nspname !~ '^pg_' AND n.nspname <> 'information_schema';

-- Constraints (rows a partitioned table's constraints clone are left out). CONSRC: for a check,
-- the text after CHECK with its parentheses; COLID-style conkey/confkey as text {1,2}.
CREATE VIEW info_schem.v_sys_constraint AS
SELECT c.oid::bigint AS oid,
       info_schem.sys_uname(c.conname::text) AS conname,
       c.connamespace::bigint AS connamespace,
       c.contype::text AS contype,
       c.condeferrable AS condeferrable,
       c.condeferred AS condeferred,
       c.convalidated AS convalidated,
       c.conrelid::bigint AS conrelid,
       c.contypid::bigint AS contypid,
       c.conindid::bigint AS conindid,
       c.confrelid::bigint AS confrelid,
       c.confupdtype::text AS confupdtype,
       c.confdeltype::text AS confdeltype,
       c.conkey::text AS conkey,
       c.confkey::text AS confkey,
       CASE WHEN c.contype = 'c' THEN info_schem.sys_get_checksrc(c.oid) END AS consrc
FROM pg_catalog.pg_constraint c
WHERE c.conparentid = 0;

-- The shape of JDBC getPrimaryKeys.
CREATE VIEW info_schem.v_sys_primary_keys AS
SELECT info_schem.sys_uname(pg_catalog.current_database()::text) AS table_cat,
       info_schem.sys_uname(n.nspname::text) AS table_schem,
       info_schem.sys_uname(t.relname::text) AS table_name,
       info_schem.sys_uname(a.attname::text) AS column_name,
       k.n::integer AS key_seq,
       info_schem.sys_uname(c.conname::text) AS pk_name
FROM pg_catalog.pg_constraint c
     JOIN pg_catalog.pg_class t ON t.oid = c.conrelid
     JOIN pg_catalog.pg_namespace n ON n.oid = t.relnamespace
     CROSS JOIN LATERAL unnest(c.conkey) WITH ORDINALITY AS k(attnum, n)
     JOIN pg_catalog.pg_attribute a ON a.attrelid = c.conrelid AND a.attnum = k.attnum
WHERE c.contype = 'p' AND NOT t.relispartition;

-- The shape of JDBC getImportedKeys: rules 0 cascade, 1 restrict, 2 set null, 3 no action,
-- 4 set default; deferrability 5 initially deferred, 6 initially immediate, 7 not deferrable.
CREATE VIEW info_schem.v_sys_foreign_keys AS
SELECT info_schem.sys_uname(pg_catalog.current_database()::text) AS pktable_cat,
       info_schem.sys_uname(pn.nspname::text) AS pktable_schem,
       info_schem.sys_uname(pt.relname::text) AS pktable_name,
       info_schem.sys_uname(pa.attname::text) AS pkcolumn_name,
       info_schem.sys_uname(pg_catalog.current_database()::text) AS fktable_cat,
       info_schem.sys_uname(fn.nspname::text) AS fktable_schem,
       info_schem.sys_uname(ft.relname::text) AS fktable_name,
       info_schem.sys_uname(fa.attname::text) AS fkcolumn_name,
       k.n::integer AS key_seq,
       (CASE c.confupdtype WHEN 'c' THEN 0 WHEN 'r' THEN 1 WHEN 'n' THEN 2 WHEN 'a' THEN 3 WHEN 'd' THEN 4 END)::integer AS update_rule,
       (CASE c.confdeltype WHEN 'c' THEN 0 WHEN 'r' THEN 1 WHEN 'n' THEN 2 WHEN 'a' THEN 3 WHEN 'd' THEN 4 END)::integer AS delete_rule,
       info_schem.sys_uname(c.conname::text) AS fk_name,
       info_schem.sys_uname(pi.relname::text) AS pk_name,
       (CASE WHEN c.condeferrable AND c.condeferred THEN 5 WHEN c.condeferrable THEN 6 ELSE 7 END)::integer AS deferrability
FROM pg_catalog.pg_constraint c
     JOIN pg_catalog.pg_class ft ON ft.oid = c.conrelid
     JOIN pg_catalog.pg_namespace fn ON fn.oid = ft.relnamespace
     JOIN pg_catalog.pg_class pt ON pt.oid = c.confrelid
     JOIN pg_catalog.pg_namespace pn ON pn.oid = pt.relnamespace
     LEFT JOIN pg_catalog.pg_class pi ON pi.oid = c.conindid
     CROSS JOIN LATERAL unnest(c.conkey, c.confkey) WITH ORDINALITY AS k(fkattnum, pkattnum, n)
     JOIN pg_catalog.pg_attribute fa ON fa.attrelid = c.conrelid AND fa.attnum = k.fkattnum
     JOIN pg_catalog.pg_attribute pa ON pa.attrelid = c.confrelid AND pa.attnum = k.pkattnum
WHERE c.contype = 'f' AND c.conparentid = 0 AND NOT ft.relispartition;

-- Oracle-style view of constraints: owner = owner of the table, index_name = the constraint's index.
CREATE VIEW info_schem.all_constraints AS
SELECT info_schem.sys_get_userbyid(t.relowner::bigint) AS owner,
       info_schem.sys_uname(c.conname::text) AS constraint_name,
       CASE c.contype WHEN 'p' THEN 'P' WHEN 'u' THEN 'U' WHEN 'f' THEN 'R' WHEN 'c' THEN 'C'
                      ELSE upper(c.contype::text) END AS constraint_type,
       info_schem.sys_uname(n.nspname::text) AS table_schema,
       info_schem.sys_uname(t.relname::text) AS table_name,
       info_schem.sys_get_userbyid(t.relowner::bigint) AS index_owner,
       info_schem.sys_uname(i.relname::text) AS index_name
FROM pg_catalog.pg_constraint c
     JOIN pg_catalog.pg_class t ON t.oid = c.conrelid
     JOIN pg_catalog.pg_namespace n ON n.oid = t.relnamespace
     LEFT JOIN pg_catalog.pg_class i ON i.oid = c.conindid
WHERE c.conparentid = 0;

CREATE VIEW info_schem.v_sys_index AS
SELECT x.indexrelid::bigint AS indexrelid,
       x.indrelid::bigint AS indrelid,
       x.indnatts::integer AS indnatts,
       x.indisunique AS indisunique,
       x.indisprimary AS indisprimary,
       x.indisclustered AS indisclustered,
       x.indisvalid AS indisvalid,
       x.indkey::text AS indkey
FROM pg_catalog.pg_index x;

-- tgtype bits as the vendor's: 1 row, 2 before, 4 insert, 8 delete, 16 update (PostgreSQL never
-- sets 32768, "inline body"). tgisconstraint: triggers that implement constraints.
CREATE VIEW info_schem.v_sys_trigger AS
SELECT t.oid::bigint AS oid,
       t.tgrelid::bigint AS tgrelid,
       info_schem.sys_uname(t.tgname::text) AS tgname,
       t.tgfoid::bigint AS tgfoid,
       t.tgtype::integer AS tgtype,
       t.tgenabled::text AS tgenabled,
       (t.tgisinternal OR t.tgconstraint <> 0) AS tgisconstraint,
       t.tgnargs::integer AS tgnargs
FROM pg_catalog.pg_trigger t;

-- proisfunc: 0 procedure, 1 function, 2 aggregate or window function. prosrc: the body as
-- PostgreSQL stores it (the text between the dollar quotes).
CREATE VIEW info_schem.v_sys_proc AS
SELECT p.oid::bigint AS oid,
       info_schem.sys_uname(p.proname::text) AS proname,
       p.pronamespace::bigint AS pronamespace,
       p.proowner::bigint AS proowner,
       p.prolang::bigint AS prolang,
       CASE p.prokind WHEN 'p' THEN 0 WHEN 'f' THEN 1 ELSE 2 END AS proisfunc,
       p.provolatile::text AS provolatile,
       p.proisstrict AS proisstrict,
       p.proretset AS proretset,
       p.prosecdef AS prosecdef,
       p.pronargs::integer AS pronargs,
       p.prorettype::bigint AS prorettype,
       p.proargtypes::text AS proargtypes,
       p.prosrc AS prosrc,
       p.proacl::text AS proacl
FROM pg_catalog.pg_proc p;

-- PL/pgSQL is the vendor's 'ploscar'.
CREATE VIEW info_schem.v_sys_language AS
SELECT l.oid::bigint AS oid,
       CASE WHEN l.lanname = 'plpgsql' THEN 'ploscar' ELSE l.lanname::text END AS lanname,
       l.lanpltrusted AS lanpltrusted
FROM pg_catalog.pg_language l;

-- One row per routine for its return type (sequence 0), then one per parameter in order.
-- paraminout 1 IN, 2 OUT, 3 INOUT. nullable is always true; "isnull" true means DEFAULT NULL.
-- typmod is -1 (PostgreSQL keeps no parameter modifiers).
CREATE VIEW info_schem.v_sys_proc_params AS
SELECT p.oid::bigint AS procoid,
       0 AS sequence,
       'RETURN'::text AS paramname,
       p.prorettype::bigint AS paramtyp,
       -1 AS typmod,
       0 AS paraminout,
       true AS nullable,
       false AS "isnull",
       NULL::text AS paramdefault,
       NULL::text AS typowner,
       NULL::text AS typname,
       NULL::text AS typsubname
FROM pg_catalog.pg_proc p
UNION ALL
SELECT x.procoid, x.sequence, x.paramname, x.paramtyp, -1, x.paraminout, true,
       x.defexpr IS NOT NULL AND info_schem.sys_param_default(x.defexpr) IS NULL,
       info_schem.sys_param_default(x.defexpr),
       NULL::text, NULL::text, NULL::text
FROM (
    SELECT p.oid::bigint AS procoid,
           a.n::integer AS sequence,
           coalesce(nullif(p.proargnames[a.n], ''), '$' || a.n) AS paramname,
           a.typ::bigint AS paramtyp,
           CASE coalesce(p.proargmodes[a.n], 'i') WHEN 'o' THEN 2 WHEN 't' THEN 2 WHEN 'b' THEN 3 ELSE 1 END AS paraminout,
           CASE WHEN p.pronargdefaults > 0 AND coalesce(p.proargmodes[a.n], 'i') IN ('i', 'b', 'v') THEN
               (info_schem.sys_split_list(info_schem.sys_get_expr(p.proargdefaults, 0)))[
                   (CASE WHEN p.proargmodes IS NULL THEN a.n
                         ELSE (SELECT count(*) FROM unnest(p.proargmodes[1:a.n]) AS m(mode) WHERE m.mode IN ('i', 'b', 'v'))
                    END)::integer - (p.pronargs - p.pronargdefaults)]
           END AS defexpr
    FROM pg_catalog.pg_proc p
         CROSS JOIN LATERAL unnest(coalesce(p.proallargtypes, p.proargtypes::oid[])) WITH ORDINALITY AS a(typ, n)
) x;

CREATE VIEW info_schem.v_sys_type AS
SELECT t.oid::bigint AS oid,
       info_schem.sys_uname(t.typname::text) AS typname,
       t.typnamespace::bigint AS typnamespace,
       t.typowner::bigint AS typowner,
       t.typtype::text AS typtype,
       t.typacl::text AS typacl
FROM pg_catalog.pg_type t;

-- Segments: one row per relation; loggingmode 0 for unlogged, 1 otherwise. tsid = fileid of
-- sys_tablespace.
CREATE VIEW info_schem.v_segment_info AS
SELECT c.oid::bigint AS relid,
       (CASE WHEN c.reltablespace <> 0 THEN c.reltablespace ELSE d.dattablespace END)::bigint AS tsid,
       CASE WHEN c.relpersistence = 'u' THEN 0 ELSE 1 END AS loggingmode
FROM pg_catalog.pg_class c, pg_catalog.pg_database d
WHERE d.datname = pg_catalog.current_database() AND c.relkind IN ('r', 'p', 'i', 'I', 'S', 'm', 't');

CREATE VIEW info_schem.sys_tablespace AS
SELECT t.oid::bigint AS fileid,
       info_schem.sys_uname(t.spcname::text) AS spcname,
       t.spcowner::bigint AS spcowner,
       t.spcacl::text AS spcacl
FROM pg_catalog.pg_tablespace t;

-- Partitioned tables (the top level; a partition that is partitioned again counts as a plain
-- partition): PARTTYPE1 1 range, 2 list, 3 hash; PARTTYPE2 0 (no sub-partitions); no interval.
-- relowner is the owner's name.
CREATE VIEW info_schem.v_sys_part_tables AS
SELECT c.oid::bigint AS oid,
       info_schem.sys_uname(c.relname::text) AS name,
       c.relnamespace::bigint AS relnamespace,
       info_schem.sys_get_userbyid(c.relowner::bigint) AS relowner,
       (CASE p.partstrat WHEN 'r' THEN 1 WHEN 'l' THEN 2 WHEN 'h' THEN 3 END)::integer AS parttype1,
       0 AS parttype2,
       NULL::text AS interval_str,
       p.partnatts::integer AS partkeycount,
       (SELECT count(*) FROM pg_catalog.pg_inherits i WHERE i.inhparent = c.oid)::integer AS partcount
FROM pg_catalog.pg_partitioned_table p JOIN pg_catalog.pg_class c ON c.oid = p.partrelid
WHERE NOT c.relispartition;

-- name is the partitioned table's name (the tool joins it with v_sys_class.relname).
CREATE VIEW info_schem.v_sys_part_key_columns AS
SELECT info_schem.sys_uname(c.relname::text) AS name,
       info_schem.sys_uname(a.attname::text) AS column_name,
       k.n::integer AS column_position
FROM pg_catalog.pg_partitioned_table p
     JOIN pg_catalog.pg_class c ON c.oid = p.partrelid
     CROSS JOIN LATERAL unnest(p.partattrs::int2[]) WITH ORDINALITY AS k(attnum, n)
     LEFT JOIN pg_catalog.pg_attribute a ON a.attrelid = c.oid AND a.attnum = k.attnum
WHERE NOT c.relispartition;

-- Partitions of a partitioned table (bo = its oid). PART_KEY_VALUES: range -> the upper bound
-- (goes after VALUES LESS THAN, MAXVALUE kept), list -> the values (after VALUES), hash -> '',
-- default partition -> DEFAULT. PART orders them: range by upper bound, hash by remainder,
-- list by creation; the default partition last. TSNAME: the partition's tablespace.
CREATE VIEW info_schem.v_sys_tab_partitions AS
SELECT x.bo, x.oid, x.partname,
       (row_number() OVER (PARTITION BY x.bo ORDER BY
            x.bound = 'DEFAULT',
            x.val LIKE 'MAXVALUE%',
            substring(x.bound from 'remainder ([0-9]+)')::integer,
            CASE WHEN x.strat = 'r' AND x.val ~ '^-?[0-9]+(\.[0-9]+)?$' THEN x.val::numeric END,
            CASE WHEN x.strat = 'r' THEN x.val END COLLATE "C",
            x.oid))::integer AS part,
       x.tsname,
       x.val AS part_key_values,
       x.bound AS high_value
FROM (
    SELECT i.inhparent::bigint AS bo,
           c.oid::bigint AS oid,
           info_schem.sys_uname(c.relname::text) AS partname,
           pt.partstrat::text AS strat,
           info_schem.sys_uname((SELECT t.spcname::text FROM pg_catalog.pg_tablespace t
               WHERE t.oid = CASE WHEN c.reltablespace <> 0 THEN c.reltablespace ELSE d.dattablespace END)) AS tsname,
           b.bound,
           coalesce(info_schem.sys_part_value(b.bound), '') AS val
    FROM pg_catalog.pg_inherits i
         JOIN pg_catalog.pg_class c ON c.oid = i.inhrelid AND c.relispartition
         JOIN pg_catalog.pg_class pc ON pc.oid = i.inhparent AND NOT pc.relispartition
         JOIN pg_catalog.pg_partitioned_table pt ON pt.partrelid = i.inhparent
         JOIN pg_catalog.pg_database d ON d.datname = pg_catalog.current_database()
         CROSS JOIN LATERAL (SELECT info_schem.sys_get_expr(c.relpartbound, c.oid) AS bound) b
) x;

------------------------------------------------------------------------------------------------
-- Kinds PostgreSQL does not have: the views exist with their columns and return no rows.
------------------------------------------------------------------------------------------------

CREATE VIEW info_schem.v_sys_subpart_key_columns AS
SELECT NULL::text AS name, NULL::text AS column_name, NULL::integer AS column_position
WHERE false;

CREATE VIEW info_schem.v_sys_tab_subpartitions AS
SELECT NULL::bigint AS bo, NULL::bigint AS oid, NULL::text AS subpartname, NULL::integer AS part,
       NULL::text AS tsname, NULL::text AS part_key_values
WHERE false;

CREATE VIEW info_schem.v_sys_synonyms AS
SELECT NULL::bigint AS oid, NULL::text AS synonym_name, NULL::bigint AS synonym_nspname,
       NULL::integer AS synonym_owner, NULL::text AS table_nspname, NULL::text AS table_name,
       NULL::text AS db_link
WHERE false;

CREATE VIEW info_schem.v_sys_fts_main_info AS
SELECT NULL::bigint AS oid, NULL::text AS indexname, NULL::bigint AS relid, NULL::text AS ftsidxdef
WHERE false;

CREATE VIEW info_schem.sys_pl_obj AS
SELECT NULL::bigint AS oid, NULL::text AS name, NULL::text AS owner, NULL::text AS typacl,
       NULL::bigint AS typnamespace
WHERE false;

CREATE VIEW info_schem.sys_source AS
SELECT NULL::bigint AS oid, NULL::text AS name, NULL::text AS type, NULL::integer AS lineno,
       NULL::text AS text
WHERE false;

CREATE VIEW info_schem.user_source AS
SELECT NULL::text AS name, NULL::text AS type, NULL::integer AS line, NULL::text AS text
WHERE false;

GRANT SELECT ON ALL TABLES IN SCHEMA info_schem TO PUBLIC;

COMMIT;
