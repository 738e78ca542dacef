-- Stands in for the host platform's tables.
create table if not exists bos_log_operation (bizapp varchar, optime timestamp);
create table if not exists host_metadata (fid varchar primary key, fnumber varchar);
create table if not exists host_org (fid bigint primary key, fparentid bigint);
create table if not exists host_param (fappid varchar, fviewtype varchar, forgid bigint, fsecondid bigint, fdata varchar, primary key (fappid, fviewtype, forgid, fsecondid));
