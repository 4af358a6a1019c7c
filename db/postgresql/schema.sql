-- EventLink schema for PostgreSQL. Load it into an empty database as a superuser (the cast in
-- streams.sql needs one), stopping at the first error:
--   psql -v ON_ERROR_STOP=1 -d eventlink -f db/postgresql/schema.sql
\ir sequences.sql
\ir packages.sql
\ir streams.sql
\ir runtime.sql
\ir statistics.sql
\ir correction.sql
\ir gui.sql
\ir views.sql
