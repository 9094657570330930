#!/usr/bin/env bash
# Stand-in for the vendor's database server: starts PostgreSQL 15 in a cluster of its own and
# loads stubs/catalog.sql (the INFO_SCHEM catalog the tool queries). Not part of the tool.
#
# The cluster listens on 127.0.0.1, port 2003 (the tool's default), with password login.
# The tool logs in as -USYSDBA/SZOSCAR55 -dOSRDB; the stand-in driver lower-cases upper-case
# names, so this reaches role sysdba and database osrdb.
# Settings: BKRS_PGDIR (folder of the cluster, default /tmp/bkrs-pgdata), BKRS_PGPORT (default 2003).
# Run it again at any time: a running cluster is kept and the catalog is loaded afresh.
set -euo pipefail

export PATH=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1):$PATH
DIR=${BKRS_PGDIR:-/tmp/bkrs-pgdata}
PORT=${BKRS_PGPORT:-2003}
DATA=$DIR/data
LOG=$DIR/postgres.log
CATALOG=$(cd "$(dirname "$0")" && pwd)/catalog.sql
DB=osrdb
DBUSER=sysdba
DBPASS=SZOSCAR55

# initdb and the server refuse to run as root: then the postgres user owns and runs the cluster.
if [ "$(id -u)" = 0 ]; then
    OSUSER=postgres
    as_owner() { runuser -u postgres -- "$@"; }
else
    OSUSER=$(id -un)
    as_owner() { "$@"; }
fi

mkdir -p "$DIR"
if [ "$(id -u)" = 0 ]; then
    chown "$OSUSER" "$DIR"
fi
chmod 700 "$DIR"
cd "$DIR"

if [ ! -s "$DATA/PG_VERSION" ]; then
    # Local socket: peer (the cluster owner administers it); TCP: scram passwords.
    as_owner initdb -D "$DATA" --encoding=UTF8 --no-locale \
        --auth-local=peer --auth-host=scram-sha-256 >"$DIR/initdb.log"
fi

if ! as_owner pg_ctl -D "$DATA" status >/dev/null 2>&1; then
    as_owner pg_ctl -D "$DATA" -l "$LOG" -w -t 60 \
        -o "-p $PORT -k $DIR -c listen_addresses=127.0.0.1" start >/dev/null
fi

psql_owner() { as_owner psql -X -q -v ON_ERROR_STOP=1 -h "$DIR" -p "$PORT" "$@"; }

psql_owner -d postgres <<SQL
DO \$\$
BEGIN
    IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '$DBUSER') THEN
        ALTER ROLE $DBUSER LOGIN SUPERUSER PASSWORD '$DBPASS';
    ELSE
        CREATE ROLE $DBUSER LOGIN SUPERUSER PASSWORD '$DBPASS';
    END IF;
    -- BackupClient logs in as ems/PASSWORD and its requests run FULL backups, which need a superuser.
    IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'ems') THEN
        CREATE ROLE ems LOGIN SUPERUSER PASSWORD 'PASSWORD';
    END IF;
END
\$\$;
SQL

# -k logs in as the operating-system user with no password: com.fenvevo.util.SystemInformation names
# him DOMAIN\USER (USERDOMAIN, else HOSTNAME, else the host name, up to its first dot), which the
# stand-in driver lower-cases. That role is a superuser let in from 127.0.0.1 without a password.
OSDOMAIN=${USERDOMAIN:-$(printenv HOSTNAME || true)}
OSDOMAIN=${OSDOMAIN:-$(uname -n)}
OSROLE=$(printf '%s\\%s' "${OSDOMAIN%%.*}" "$(id -un)" | tr 'A-Z' 'a-z')
psql_owner -d postgres -v osrole="$OSROLE" <<'SQL'
SELECT format('CREATE ROLE %I', :'osrole') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'osrole') \gexec
ALTER ROLE :"osrole" LOGIN SUPERUSER;
SQL
HBA=$DATA/pg_hba.conf
HBALINE="host all \"$OSROLE\" 127.0.0.1/32 trust"
if ! grep -qxF "$HBALINE" "$HBA"; then
    HBAREST=$(cat "$HBA")
    printf '%s\n' "$HBALINE" "$HBAREST" | as_owner tee "$HBA" >/dev/null
    as_owner pg_ctl -D "$DATA" reload >/dev/null
fi

if [ -z "$(psql_owner -d postgres -At -c "SELECT 1 FROM pg_database WHERE datname = '$DB'")" ]; then
    psql_owner -d postgres -c "CREATE DATABASE $DB OWNER $DBUSER ENCODING 'UTF8' TEMPLATE template0"
fi

# Read by this shell, so the file need not be readable by the cluster owner.
psql_owner -d "$DB" -f - <"$CATALOG"

echo "database stand-in: 127.0.0.1:$PORT database $DB, user $DBUSER/$DBPASS, -k user $OSROLE (cluster $DATA, log $LOG)"
