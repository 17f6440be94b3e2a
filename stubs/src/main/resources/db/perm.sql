-- Stand-in data of the permission system that hosts the log module: its own tables, which the stand-ins in
-- stubs/ read. Run at every database open, so every statement is idempotent.
create table if not exists t_sec_user (fid BIGINT PRIMARY KEY, ftruename VARCHAR(255), fnumber VARCHAR(255), fusername VARCHAR(255), fphone VARCHAR(255), femail VARCHAR(255), fremark VARCHAR(255));
