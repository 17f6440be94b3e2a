-- Stand-in data of the permission system that hosts the log module: its own tables, which the stand-ins in
-- stubs/ read. Run at every database open, so every statement is idempotent.
create table if not exists t_sec_user (fid BIGINT PRIMARY KEY, ftruename VARCHAR(255), fnumber VARCHAR(255), fusername VARCHAR(255), fphone VARCHAR(255), femail VARCHAR(255), fremark VARCHAR(255));
create table if not exists t_sec_usergroupstd (fid BIGINT PRIMARY KEY, fname VARCHAR(255));
create table if not exists t_sec_usergroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fdescription VARCHAR(255), fstandardid BIGINT);
create table if not exists t_sec_usergroup_l (fpkid VARCHAR(64) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255));
create table if not exists t_sec_usergroupuser (fid BIGINT PRIMARY KEY, fusergroupid BIGINT, fuserid BIGINT, ffromtype VARCHAR(10));
create table if not exists t_perm_admingroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fparentid BIGINT);
-- Clouds and apps (ids are strings). An extension app names its original app in foriginalappid.
create table if not exists t_meta_bizcloud (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
create table if not exists t_meta_bizapp (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fbizcloudid VARCHAR(64), foriginalappid VARCHAR(64), fisalluser BOOLEAN DEFAULT FALSE);
-- Forms (a form's number is also its entity's number), their app, and the captions of their fields.
create table if not exists t_meta_form (fnumber VARCHAR(100) PRIMARY KEY, fname VARCHAR(255), fbizappid VARCHAR(64));
create table if not exists t_meta_formfield (fformnumber VARCHAR(100) NOT NULL, fkey VARCHAR(100) NOT NULL, fname VARCHAR(255), PRIMARY KEY (fformnumber, fkey));
-- Permission items.
create table if not exists t_perm_permitem (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
-- Orgs.
create table if not exists t_org_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
-- Dimension (perm control) types. fmembertable names the table of the type's members (fid, fnumber, fname).
create table if not exists t_perm_ctrltype (fnumber VARCHAR(100) PRIMARY KEY, fname VARCHAR(255), fmembertable VARCHAR(100) NOT NULL);
-- Common roles (ids are strings), their names per language, and the users that hold a role on a dimension member.
create table if not exists t_perm_role (fid VARCHAR(64) PRIMARY KEY, ftype VARCHAR(20), fnumber VARCHAR(255), flongnumber VARCHAR(255), fparentroleid VARCHAR(64), fbizdomainid VARCHAR(64), frolegroupid VARCHAR(64), fcreatetime TIMESTAMP, fcreatorid BIGINT, fmodifytime TIMESTAMP, fmodifierid BIGINT, fstatus VARCHAR(10), fenable CHAR(1), fgroupid VARCHAR(64), fdisablerid BIGINT, fdisabledate TIMESTAMP, fmasterid VARCHAR(64), fissystem CHAR(1), fremark VARCHAR(255), fdimtypeid VARCHAR(100), fname VARCHAR(255));
create table if not exists t_perm_role_l (fpkid VARCHAR(64) PRIMARY KEY, fid VARCHAR(64), flocaleid VARCHAR(20), fname VARCHAR(255));
create table if not exists t_perm_userrole (fid BIGINT PRIMARY KEY, fuserid BIGINT, froleid VARCHAR(64), forgid BIGINT, fdimtype VARCHAR(100), fisincludesuborg CHAR(1), fstarttime TIMESTAMP, fendtime TIMESTAMP);
-- Data rules.
create table if not exists t_perm_datarule (fid BIGINT PRIMARY KEY, fentitynum VARCHAR(100), fnumber VARCHAR(255), fname VARCHAR(255), frule CLOB, fenable CHAR(1));
-- Field permission schemes of an entity and the control mode of each of their fields.
create table if not exists t_perm_fieldpermscheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fsensitive CHAR(1), fbizappid VARCHAR(64), fentitynum VARCHAR(100));
create table if not exists t_perm_fieldpermschemeentry (fid BIGINT PRIMARY KEY, fschemeid BIGINT, ffieldname VARCHAR(100), fcontrolmode VARCHAR(20));
-- Permissions of a common role: function permissions (the table name is spelled "detial"), field permissions (a
-- field permission with its field rules, linked to the role), field permission schemes, data permissions (a data
-- permission with its entity rules, linked to the role), data rules per app and entity (linked to the role) and
-- the admin groups that may use the role.
create table if not exists t_perm_rolepermdetial (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(64));
create table if not exists t_perm_fieldperm (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
create table if not exists t_perm_fieldpermrule (fentryid BIGINT PRIMARY KEY, fid BIGINT, fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), ffieldname VARCHAR(100), frowcondition VARCHAR(20));
create table if not exists t_perm_rolefieldperm (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), ffieldpermid BIGINT);
create table if not exists t_perm_rolefieldpermscheme (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), fschemeid BIGINT);
create table if not exists t_perm_dataperm (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
create table if not exists t_perm_datapermentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), frule CLOB);
create table if not exists t_perm_roledataperm (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), fdatapermid BIGINT);
create table if not exists t_perm_datarules (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fcreatetime TIMESTAMP, fmodifytime TIMESTAMP);
create table if not exists t_perm_datarulesentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fbizappid VARCHAR(64), fentityid VARCHAR(100), fdataruleid BIGINT);
create table if not exists t_perm_roledatarules (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), fdatarulesid BIGINT);
create table if not exists t_perm_roleadmingroup (fid BIGINT PRIMARY KEY, froleid VARCHAR(64), fadmingroupid BIGINT, fmodifiable BOOLEAN);
-- The rules a data rule of t_perm_datarule sets: one rule per permission item, one per base data property.
create table if not exists t_perm_datarulepermitem (fentryid BIGINT PRIMARY KEY, fid BIGINT, fpermitemid VARCHAR(64), fsubruleid BIGINT);
create table if not exists t_perm_datarulebdprop (fentryid BIGINT PRIMARY KEY, fid BIGINT, fpropkey VARCHAR(100), fpropentnum VARCHAR(100), fsubruleid BIGINT);
