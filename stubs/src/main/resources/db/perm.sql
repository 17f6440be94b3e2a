-- Stand-in data of the permission system that hosts the log module: its own tables, which the stand-ins in
-- stubs/ read. Run at every database open, so every statement is idempotent.
create table if not exists t_sec_user (fid BIGINT PRIMARY KEY, ftruename VARCHAR(255), fnumber VARCHAR(255), fusername VARCHAR(255), fphone VARCHAR(255), femail VARCHAR(255), fremark VARCHAR(255));
create table if not exists t_sec_usergroupstd (fid BIGINT PRIMARY KEY, fname VARCHAR(255));
create table if not exists t_sec_usergroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fdescription VARCHAR(255), fstandardid BIGINT);
create table if not exists t_sec_usergroup_l (fpkid VARCHAR(64) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255));
create table if not exists t_sec_usergroupuser (fid BIGINT PRIMARY KEY, fusergroupid BIGINT, fuserid BIGINT, ffromtype VARCHAR(10));
create table if not exists t_perm_admingroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fparentid BIGINT);
