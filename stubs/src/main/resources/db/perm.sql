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
-- Admin groups' permissions: function permissions, business units, managed orgs, apps, administrators and the users
-- added to the managed-org range (fusergroupid is the admin group).
create table if not exists t_perm_admingroupfunperm (fusergroupid BIGINT NOT NULL, fappid VARCHAR(64) NOT NULL, fentitynum VARCHAR(100) NOT NULL, fpermitemid VARCHAR(64) NOT NULL, PRIMARY KEY (fusergroupid, fappid, fentitynum, fpermitemid));
create table if not exists t_perm_admingroupbizunit (fusergroupid BIGINT NOT NULL, forgid BIGINT NOT NULL, PRIMARY KEY (fusergroupid, forgid));
create table if not exists t_perm_admingrouporg (fusergroupid BIGINT NOT NULL, forgid BIGINT NOT NULL, PRIMARY KEY (fusergroupid, forgid));
create table if not exists t_perm_admingroupapp (fusergroupid BIGINT NOT NULL, fappid VARCHAR(64) NOT NULL, PRIMARY KEY (fusergroupid, fappid));
create table if not exists t_perm_admingroupuser (fusergroupid BIGINT NOT NULL, fuserid BIGINT NOT NULL, PRIMARY KEY (fusergroupid, fuserid));
create table if not exists t_perm_admingrouporgadduser (fusergroupid BIGINT NOT NULL, fuserid BIGINT NOT NULL, PRIMARY KEY (fusergroupid, fuserid));
-- Common roles (ids are strings) and their names per language.
create table if not exists t_perm_role (fid VARCHAR(64) PRIMARY KEY, ftype VARCHAR(64), fnumber VARCHAR(255), flongnumber VARCHAR(255), fparentroleid VARCHAR(64), fbizdomainid VARCHAR(64), frolegroupid VARCHAR(64), fcreatetime TIMESTAMP, fcreatorid BIGINT, fmodifytime TIMESTAMP, fmodifierid BIGINT, fstatus VARCHAR(10), fenable CHAR(1), fgroupid VARCHAR(64), fdisablerid BIGINT, fdisabledate TIMESTAMP, fmasterid VARCHAR(64), fissystem CHAR(1), fremark VARCHAR(255), fname VARCHAR(255), fdimtypeid VARCHAR(64));
create table if not exists t_perm_role_l (fpkid VARCHAR(64), fid VARCHAR(64), flocaleid VARCHAR(20), fname VARCHAR(255));
-- Business roles, their names per language, their users, common roles, function permissions (granted and forbidden)
-- and dimension range; fid of the entry tables is the business role's id.
create table if not exists t_perm_bizrole (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fnumber VARCHAR(255), fusertype VARCHAR(10), fstatus VARCHAR(10), fenable CHAR(1), fcreatetime TIMESTAMP, fcreatorid BIGINT, fmodifytime TIMESTAMP, fmodifierid BIGINT, fdisablerid BIGINT, fdisabledate TIMESTAMP, fname VARCHAR(255), fdescription VARCHAR(255));
create table if not exists t_perm_bizrole_l (fid BIGINT NOT NULL, flocaleid VARCHAR(20) NOT NULL, fname VARCHAR(255), PRIMARY KEY (fid, flocaleid));
create table if not exists t_perm_userbizrole (fuserid BIGINT, fbizroleid BIGINT, fstarttime TIMESTAMP, fendtime TIMESTAMP);
create table if not exists t_perm_bizrolecomrole (fid BIGINT, froleid VARCHAR(64), fenable CHAR(1));
create table if not exists t_perm_bizroleperm (fid BIGINT, fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(64));
create table if not exists t_perm_bizroledisperm (fid BIGINT, fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(64));
create table if not exists t_perm_bizroleorg (fid BIGINT, forgid BIGINT, fisincludesuborg CHAR(1), fdimtype VARCHAR(100));
-- The users assigned to common roles.
create table if not exists t_perm_userrole (fid BIGINT PRIMARY KEY, fuserid BIGINT, froleid VARCHAR(64), forgid BIGINT, fdimtype VARCHAR(100), fisincludesuborg CHAR(1), fstarttime TIMESTAMP, fendtime TIMESTAMP);
-- A user's positions: job title and department; fismain '1' marks the main one.
create table if not exists t_sec_userposition (fid BIGINT PRIMARY KEY, fuserid BIGINT, fdptid BIGINT, fposition VARCHAR(255), fismain CHAR(1));
-- The operations of a form: key, operation type and name.
create table if not exists t_meta_formoperation (fformnumber VARCHAR(100) NOT NULL, fkey VARCHAR(100) NOT NULL, foperationtype VARCHAR(100), fname VARCHAR(255), PRIMARY KEY (fformnumber, fkey));
-- Operation rules (special data permissions), their objects (rule applied to an app's entity) and each object's
-- directors, exception users, exception user groups and exception roles.
create table if not exists t_perm_operationrule (fid VARCHAR(64) PRIMARY KEY, fname VARCHAR(255), foperationtype VARCHAR(100), fentitytypeid VARCHAR(100), fispublic CHAR(1), fbizappid VARCHAR(64), fispreset CHAR(1), frule CLOB, foperationkey VARCHAR(100), fdescription VARCHAR(255));
create table if not exists t_perm_operationrule_l (fpkid VARCHAR(64) PRIMARY KEY, fid VARCHAR(64), flocaleid VARCHAR(20), fname VARCHAR(255));
create table if not exists t_perm_operationruleobj (fid VARCHAR(64) PRIMARY KEY, foperationruleid VARCHAR(64), fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fobjenabled CHAR(1));
create table if not exists t_perm_director (foperationruleobjid VARCHAR(64) NOT NULL, fdirectorid BIGINT NOT NULL, forgid BIGINT NOT NULL, PRIMARY KEY (foperationruleobjid, fdirectorid, forgid));
create table if not exists t_perm_exceptuser (foperationruleobjid VARCHAR(64) NOT NULL, fuserid BIGINT NOT NULL, PRIMARY KEY (foperationruleobjid, fuserid));
create table if not exists t_perm_oprexusrgrp (foperationruleobjid VARCHAR(64) NOT NULL, fusergroupid BIGINT NOT NULL, PRIMARY KEY (foperationruleobjid, fusergroupid));
create table if not exists t_perm_oprexrole (foperationruleobjid VARCHAR(64) NOT NULL, froleid VARCHAR(64) NOT NULL, PRIMARY KEY (foperationruleobjid, froleid));
-- Data rules and the users each applies to.
create table if not exists t_perm_datarule (fid BIGINT PRIMARY KEY, fentitynum VARCHAR(100), fnumber VARCHAR(255), fname VARCHAR(255), frule CLOB, fenable CHAR(1));
create table if not exists t_perm_dataruleuser (fdataruleid BIGINT NOT NULL, fuserid BIGINT NOT NULL, PRIMARY KEY (fdataruleid, fuserid));
-- Common roles (ids are strings), their names per language, and the users that hold a role on a dimension member.
-- Data rules.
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
-- The users each field permission scheme applies to.
create table if not exists t_perm_fieldpermschemeuser (fschemeid BIGINT NOT NULL, fuserid BIGINT NOT NULL, PRIMARY KEY (fschemeid, fuserid));
-- What a user is granted directly on a dimension member: function permissions, field permissions (a field of
-- t_perm_fieldpermdetail with its control mode), forbidden function permissions, and the data rules of
-- t_perm_datarules.
create table if not exists t_perm_userpermdetail (fid BIGINT PRIMARY KEY, fuserid BIGINT, fdimid BIGINT, fdimtype VARCHAR(100), fisincludesub CHAR(1), fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(64));
create table if not exists t_perm_fieldpermdetail (fid BIGINT PRIMARY KEY, fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), ffieldname VARCHAR(100), fcontrolmode VARCHAR(20));
create table if not exists t_perm_userfieldperm (fid BIGINT PRIMARY KEY, fuserid BIGINT, forgid BIGINT, fdimtype VARCHAR(100), fisincludesuborg CHAR(1), ffieldpermid BIGINT);
create table if not exists t_perm_disfunperm (fid VARCHAR(64) PRIMARY KEY, fuserid BIGINT, forgid BIGINT, fdimtype VARCHAR(100), fpermitemid VARCHAR(64), fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fisincludesuborg CHAR(1));
create table if not exists t_perm_userdatarules (fid BIGINT PRIMARY KEY, fuserid BIGINT, fdatarulesid BIGINT);
