-- Database objects of SGBAutoExport. Load it into the schema named by PostgreSQL.Schema:
--   psql -h localhost -U sgbexport -d sgbexport -f Configuration/Database.sql
-- Loading it again drops and recreates them, queue and data included.

DROP VIEW IF EXISTS export_data_view;
DROP TABLE IF EXISTS export_queue;
DROP TABLE IF EXISTS export_data;

-- The records to export, one column per exported field.
CREATE TABLE export_data (
    id serial PRIMARY KEY,
    code varchar(50),
    name varchar(200),
    amount numeric(12, 2)
);

-- The rows that an export writes: the columns of export_data, then any that the view computes.
CREATE VIEW export_data_view AS SELECT * FROM export_data;

-- One entry per record to export with the templates of Configuration/Templates/<id_form>/.
CREATE TABLE export_queue (
    id serial PRIMARY KEY,
    id_record integer NOT NULL REFERENCES export_data (id),
    id_form integer NOT NULL DEFAULT 0,
    export_type varchar(10) NOT NULL DEFAULT 'txt',
    exported boolean NOT NULL DEFAULT false
);

-- The pending exports of a type: one row per form, with its queue ids joined by ",".
CREATE OR REPLACE FUNCTION export_get_list(p_type text)
RETURNS TABLE (id_form integer, id_records text) AS $$
    SELECT q.id_form, string_agg(q.id::text, ',' ORDER BY q.id)
    FROM export_queue q
    WHERE NOT q.exported AND lower(q.export_type) = lower(p_type)
    GROUP BY q.id_form
    ORDER BY q.id_form;
$$ LANGUAGE sql;

-- The records of the given queue ids as <table><row><column>value</column>...</row></table>.
CREATE OR REPLACE FUNCTION export_get_data(p_ids text)
RETURNS xml AS $$
DECLARE
    rows refcursor;
BEGIN
    OPEN rows FOR SELECT v.* FROM export_data_view v
        WHERE v.id IN (SELECT q.id_record FROM export_queue q WHERE q.id = ANY (string_to_array(p_ids, ',')::integer[]))
        ORDER BY v.id;
    RETURN cursor_to_xml(rows, 2147483647, true, false, '');
END;
$$ LANGUAGE plpgsql;

-- Marks the given queue ids exported, so that export_get_list no longer lists them.
CREATE OR REPLACE FUNCTION export_finish(p_ids text)
RETURNS boolean AS $$
BEGIN
    UPDATE export_queue SET exported = true WHERE id = ANY (string_to_array(p_ids, ',')::integer[]);
    RETURN true;
END;
$$ LANGUAGE plpgsql;
