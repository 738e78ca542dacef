create table if not exists t_dhc_billaccessed (fnumber varchar default ' ', faccessedbill varchar default ' ', faccessedbillnew varchar default ' ');
create table if not exists t_dhc_mybilllist (fid bigint primary key, fbill varchar default ' ', fbillnew varchar default ' ');
create table if not exists t_dhc_billdatainit (fbillid varchar default ' ');
create table if not exists t_dhc_datainitrecord (fbillid varchar default ' ');
