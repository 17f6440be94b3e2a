-- Log tables of the permission-change log module (H2, MODE=MSSQLServer).
-- Idempotent: run at every database open.
-- Main log table and its archive
create table if not exists t_perm_log (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(255),
    fbusi_from VARCHAR(255),
    fbusi_type VARCHAR(255),
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fform_identity VARCHAR(255),
    fform_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fop VARCHAR(255),
    fopbtn VARCHAR(255),
    finterface_method VARCHAR(255),
    fop_item_id VARCHAR(255),
    fop_item_number VARCHAR(255),
    fop_item_name VARCHAR(255),
    fpre_data CLOB,
    fafter_data CLOB,
    fdiff_content CLOB,
    foper_id BIGINT,
    foper_name VARCHAR(255),
    foper_number VARCHAR(255),
    foper_username VARCHAR(255),
    foper_org_id BIGINT,
    foper_org_name VARCHAR(255),
    foper_time TIMESTAMP,
    fop_desc VARCHAR(255),
    fclient_type VARCHAR(255),
    fclient_ip VARCHAR(255),
    fclient_name VARCHAR(255),
    fcreate_time TIMESTAMP,
    fmodify_time TIMESTAMP,
    fhas_gendiff CHAR(1) DEFAULT '0',
    ffiling_time TIMESTAMP,
    fgendiff_result VARCHAR(300)
);
create table if not exists t_perm_log_archive (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(255),
    fbusi_from VARCHAR(255),
    fbusi_type VARCHAR(255),
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fform_identity VARCHAR(255),
    fform_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fop VARCHAR(255),
    fopbtn VARCHAR(255),
    finterface_method VARCHAR(255),
    fop_item_id VARCHAR(255),
    fop_item_number VARCHAR(255),
    fop_item_name VARCHAR(255),
    fpre_data CLOB,
    fafter_data CLOB,
    fdiff_content CLOB,
    foper_id BIGINT,
    foper_name VARCHAR(255),
    foper_number VARCHAR(255),
    foper_username VARCHAR(255),
    foper_org_id BIGINT,
    foper_org_name VARCHAR(255),
    foper_time TIMESTAMP,
    fop_desc VARCHAR(255),
    fclient_type VARCHAR(255),
    fclient_ip VARCHAR(255),
    fclient_name VARCHAR(255),
    fcreate_time TIMESTAMP,
    fmodify_time TIMESTAMP,
    fhas_gendiff CHAR(1),
    ffiling_time TIMESTAMP
);
-- Queued diff messages
create table if not exists t_perm_log_diff_failmsg (
    fid BIGINT NOT NULL PRIMARY KEY,
    fmessage CLOB,
    fretrytimes INT,
    fnextretrytime BIGINT,
    fcreatetime TIMESTAMP
);
-- Child tables, each keyed to t_perm_log by fperm_logid
create table if not exists t_perm_log_user (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fname VARCHAR(255),
    fnumber VARCHAR(255),
    fuser_name VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fremark VARCHAR(255),
    fcreate_time TIMESTAMP,
    fentity_name VARCHAR(255)
);
create table if not exists t_perm_log_copytaruser (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fname VARCHAR(255),
    fnumber VARCHAR(255),
    fuser_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP
);
create table if not exists t_perm_log_diff_admorg (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fadmorg_id BIGINT,
    fadmorg_number VARCHAR(255),
    fadmorg_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_admorgusr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fname VARCHAR(255),
    fnumber VARCHAR(255),
    fuser_name VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_app (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_bcperm (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_busirole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP
);
create table if not exists t_perm_log_diff_busiunit (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fbusiunit_id BIGINT,
    fbusiunit_number VARCHAR(255),
    fbusiunit_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_commrole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fenable CHAR(1),
    fop_enable_desc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimdis (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimfps (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_num VARCHAR(255),
    fentity_name VARCHAR(255),
    ffpschemeid BIGINT,
    ffpschemename VARCHAR(255),
    fsensitive CHAR(1),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimfunc (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimrange (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255),
    fdimtypedesc VARCHAR(255)
);
create table if not exists t_perm_log_diff_disperm (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_drinfo (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fdr_number VARCHAR(255),
    fdr_name VARCHAR(255),
    frule CLOB,
    fenable CHAR(1),
    fdr_number_after VARCHAR(255),
    fdr_name_after VARCHAR(255),
    frule_after CLOB,
    fenable_after CHAR(1),
    fcreate_time TIMESTAMP
);
create table if not exists t_perm_log_diff_fieldperm (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    ffield_name VARCHAR(255),
    ffield_comment VARCHAR(255),
    fcontrol_mode VARCHAR(255),
    fcontrol_modedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_fps (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_num VARCHAR(255),
    fentity_name VARCHAR(255),
    ffpschemeid BIGINT,
    ffpschemename VARCHAR(255),
    fsensitive CHAR(1),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_fpsd (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    ffieldname VARCHAR(255),
    ffieldcomment VARCHAR(255),
    fcontrolmode VARCHAR(255),
    fcontrolmodedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_funcperm (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_newdr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fpre_data_ruleid BIGINT,
    fpre_data_rulename VARCHAR(255),
    fafter_data_ruleid BIGINT,
    fafter_data_rulename VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_newdrprop (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fprop_key VARCHAR(255),
    fprop_name VARCHAR(255),
    fprop_entnum VARCHAR(255),
    fprop_entname VARCHAR(255),
    fpre_data_ruleid BIGINT,
    fpre_data_rulename VARCHAR(255),
    fafter_data_ruleid BIGINT,
    fafter_data_rulename VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_oprdirect (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fdirector_id BIGINT,
    fdirector_name VARCHAR(255),
    fdirector_number VARCHAR(255),
    fdirector_username VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fposition VARCHAR(255),
    forgid BIGINT,
    forg_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_oprexrole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    frole_id VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    frole_remark VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_oprexusgr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fusrgrp_id BIGINT,
    fusrgrp_number VARCHAR(255),
    fusrgrp_name VARCHAR(255),
    fusrgrp_desc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_oprexusr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fname VARCHAR(255),
    fnumber VARCHAR(255),
    fuser_name VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fposition VARCHAR(255),
    forgid BIGINT,
    forg_name VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_oprinfo (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fname VARCHAR(255),
    foperation VARCHAR(255),
    foperation_key VARCHAR(255),
    foperation_type VARCHAR(255),
    fispublic CHAR(1),
    fispreset CHAR(1),
    frule CLOB,
    foperationrule_objid VARCHAR(255),
    fobjenabled CHAR(1),
    fname_after VARCHAR(255),
    foperation_after VARCHAR(255),
    foperation_key_after VARCHAR(255),
    foperation_type_after VARCHAR(255),
    fispublic_after CHAR(1),
    fispreset_after CHAR(1),
    frule_after CLOB,
    foperationrule_objid_after VARCHAR(255),
    fobjenabled_after CHAR(1),
    fcreate_time TIMESTAMP
);
create table if not exists t_perm_log_diff_roleadmgr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    frole_id VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fadmingroup_id BIGINT,
    fadmingroup_num VARCHAR(255),
    fadmingroup_name VARCHAR(255),
    fmodifiable BOOLEAN,
    fmodifiable_desc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_ubizrole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_ugbizrole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fusrgrp_id BIGINT,
    fusrgrp_name VARCHAR(255),
    fusrgrp_number VARCHAR(255),
    fusrgrpstdid VARCHAR(36),
    fusrgrpstd_desc VARCHAR(255),
    fbusirole_id BIGINT,
    fbusirole_number VARCHAR(255),
    fbusirole_name VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_ugroledim (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fusrgrp_id BIGINT,
    fusrgrp_name VARCHAR(255),
    fusrgrp_number VARCHAR(255),
    frole_id VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_sub CHAR(1),
    finclude_sub_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_urdim (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg BOOLEAN,
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_user (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_usrgrpu (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fusrgrp_id BIGINT,
    fusrgrp_name VARCHAR(255),
    fusrgrp_number VARCHAR(255),
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    ffrom_type VARCHAR(255),
    ffrom_type_desc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
-- Child tables whose writers live outside this module
create table if not exists t_perm_log_diff_dimuser (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fname VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    fdim_type VARCHAR(255),
    fdim_type_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    frole_id VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fstart_time TIMESTAMP,
    fend_time TIMESTAMP,
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fentity_name VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimrole (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fname VARCHAR(255),
    fphone VARCHAR(255),
    femail VARCHAR(255),
    frole_id VARCHAR(255),
    frole_number VARCHAR(255),
    frole_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    fdim_type VARCHAR(255),
    fdim_type_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fstart_time TIMESTAMP,
    fend_time TIMESTAMP,
    fstarttime TIMESTAMP,
    fendtime TIMESTAMP,
    fop_desc VARCHAR(255),
    fentity_name VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimfield (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    fop_desc VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255),
    ffield_name VARCHAR(255),
    ffield_comment VARCHAR(255),
    fcontrol_mode VARCHAR(255),
    fcontrol_mode_desc VARCHAR(255),
    fcontrol_modedesc VARCHAR(255),
    fdim_type VARCHAR(255),
    fdim_type_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimnewdr (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fperm_item_id VARCHAR(255),
    fperm_item_name VARCHAR(255),
    fpre_data_ruleid BIGINT,
    fpre_data_rulename VARCHAR(255),
    fafter_data_ruleid BIGINT,
    fafter_data_rulename VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    fdim_type VARCHAR(255),
    fdim_type_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fop_desc VARCHAR(255)
);
create table if not exists t_perm_log_diff_dimnewdrp (
    fid BIGINT NOT NULL PRIMARY KEY,
    fperm_logid BIGINT,
    fcloud_id VARCHAR(255),
    fcloud_name VARCHAR(255),
    fapp_id VARCHAR(255),
    fapp_name VARCHAR(255),
    fentity_id VARCHAR(255),
    fentity_name VARCHAR(255),
    fprop_key VARCHAR(255),
    fprop_name VARCHAR(255),
    fprop_entnum VARCHAR(255),
    fprop_entname VARCHAR(255),
    fpre_data_ruleid BIGINT,
    fpre_data_rulename VARCHAR(255),
    fafter_data_ruleid BIGINT,
    fafter_data_rulename VARCHAR(255),
    fcreate_time TIMESTAMP,
    fdatachange_type VARCHAR(10),
    fdatachange_type_desc VARCHAR(255),
    fdim_id BIGINT,
    fdim_number VARCHAR(255),
    fdim_name VARCHAR(255),
    fdim_type VARCHAR(255),
    fdim_type_desc VARCHAR(255),
    fdimtype VARCHAR(255),
    fdimtypedesc VARCHAR(255),
    finclude_suborg CHAR(1),
    finclude_suborg_desc VARCHAR(255),
    fuser_id BIGINT,
    fuser_name VARCHAR(255),
    fuser_number VARCHAR(255),
    fuser_username VARCHAR(255),
    fop_desc VARCHAR(255)
);
-- Busi-type configuration
create table if not exists t_permlog_busitype (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbusitype VARCHAR(100),
    fbusitype_desc VARCHAR(255),
    fdiff_handler VARCHAR(255),
    fdetail_form VARCHAR(100),
    fdirect_savediff BOOLEAN NOT NULL,
    farchivea_period INT,
    farchivea_retaindays INT,
    fmodify_time TIMESTAMP
);
-- One record per busi type
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (1, 'common_role_add_save', '通用角色：新增', 'kd.bos.permission.log.handler.CommonRoleLogDiffHandler', 'perm_log_role', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (2, 'common_role_modify_save', '通用角色：修改', 'kd.bos.permission.log.handler.CommonRoleLogDiffHandler', 'perm_log_role', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (3, 'common_role_del', '通用角色：删除', 'kd.bos.permission.log.handler.CommonRoleLogDiffHandler', 'perm_log_role', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (4, 'common_role_enable', '通用角色：启用', 'kd.bos.permission.log.handler.CommonRoleLogDiffHandler', 'perm_log_role', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (5, 'common_role_disable', '通用角色：禁用', 'kd.bos.permission.log.handler.CommonRoleLogDiffHandler', 'perm_log_role', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (6, 'common_role_assignorguser', '', 'kd.bos.permission.log.handler.CommonRoleAssignOrgUserLogDiffHandler', 'perm_log_diff_dimuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (7, 'common_role_assignuserorg', '', 'kd.bos.permission.log.handler.CommonRoleAssignOrgUserLogDiffHandler', 'perm_log_diff_dimuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (8, 'common_role_assigndimusrgrp', '', 'kd.bos.permission.log.handler.UgRoleDimLogDiffHandler', 'perm_log_diff_dimug', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (9, 'common_role_assignusrgrpdim', '', 'kd.bos.permission.log.handler.UgRoleDimLogDiffHandler', 'perm_log_diff_dimug', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (10, 'common_role_batchassignperm', '通用角色：批量追加授权', 'kd.bos.permission.log.handler.CommonRoleBatchAssignPermLogDiffHandler', 'perm_log_rolebatchappend', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (11, 'busirole_role_add_save', '业务角色：新增', 'kd.bos.permission.log.handler.BusiRoleLogDiffHandler', 'perm_log_busirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (12, 'busirole_role_modify_save', '业务角色：修改', 'kd.bos.permission.log.handler.BusiRoleLogDiffHandler', 'perm_log_busirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (13, 'busirole_role_del', '业务角色：删除', 'kd.bos.permission.log.handler.BusiRoleLogDiffHandler', 'perm_log_busirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (14, 'busirole_role_enable', '业务角色：启用', 'kd.bos.permission.log.handler.BusiRoleLogDiffHandler', 'perm_log_busirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (15, 'busirole_role_disable', '业务角色：禁用', 'kd.bos.permission.log.handler.BusiRoleLogDiffHandler', 'perm_log_busirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (16, 'busi_role_assignuser', '业务角色：分配用户', 'kd.bos.permission.log.handler.BusiRoleAssignUserLogDiffHandler', 'perm_log_diff_bizuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (17, 'busi_role_assignug', '业务角色：分配用户组', 'kd.bos.permission.log.handler.BusiRoleUgLogDiffHandler', 'perm_log_diff_busiroleug', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (18, 'userdirect_save', '用户授权：直接授权', 'kd.bos.permission.log.handler.UserDirectSaveLogDiffHandler', 'perm_log_user_direct', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (19, 'userdirect_disfun_save', '用户授权：直接禁权', 'kd.bos.permission.log.handler.UserDisFunSaveLogDiffHandler', 'perm_log_user_disfun', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (20, 'userassignrole_save', '用户授权：分配通用角色', 'kd.bos.permission.log.handler.UserAssignRoleSaveLogDiffHandler', 'perm_log_user_commonrole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (21, 'userassignbusirole_save', '用户授权：分配业务角色', 'kd.bos.permission.log.handler.UserAssignBusiRoleSaveLogDiffHandler', 'perm_log_user_bizrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (22, 'usercopyperm_save', '用户授权：复制权限', 'kd.bos.permission.log.handler.UserCopyPermSaveLogHandler', 'perm_log_user_copytaruser', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (23, 'userclearperm_save', '用户授权：清除权限', 'kd.bos.permission.log.handler.UserClearPermSaveLogHandler', 'perm_log_user_clearperm', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (24, 'admingroupperm_save', '管理员：分组授权', 'kd.bos.permission.log.handler.AdminGroupPermSaveLogDiffHandler', 'perm_log_admin', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (25, 'admin_add', '管理员：新增', 'kd.bos.permission.log.handler.AdminLogDiffHandler', 'perm_log_admin', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (26, 'admin_del', '管理员：删除', 'kd.bos.permission.log.handler.AdminLogDiffHandler', 'perm_log_admin', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (27, 'opr_add_save', '特殊数据权限：新增', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (28, 'opr_modify_save', '特殊数据权限：修改', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (29, 'opr_del', '特殊数据权限：删除', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (30, 'opr_enable', '特殊数据权限：启用', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (31, 'opr_disable', '特殊数据权限：禁用', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (32, 'opr_director', '特殊数据权限：指定主管', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (33, 'opr_exusr', '特殊数据权限：例外用户', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (34, 'opr_exusrgrp', '特殊数据权限：例外用户组', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (35, 'opr_exrole', '特殊数据权限：例外通用角色', 'kd.bos.permission.log.handler.OprLogDiffHandler', 'perm_log_operationrole', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (36, 'dr_add_save', '数据规则方案：新增', 'kd.bos.permission.log.handler.DrLogDiffHandler', 'perm_log_diff_dr', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (37, 'dr_modify_save', '数据规则方案：修改', 'kd.bos.permission.log.handler.DrLogDiffHandler', 'perm_log_diff_dr', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (38, 'dr_del', '数据规则方案：删除', 'kd.bos.permission.log.handler.DrLogDiffHandler', 'perm_log_diff_dr', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (39, 'dr_enable', '数据规则方案：启用', 'kd.bos.permission.log.handler.DrLogDiffHandler', 'perm_log_diff_dr', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (40, 'dr_disable', '数据规则方案：禁用', 'kd.bos.permission.log.handler.DrLogDiffHandler', 'perm_log_diff_dr', FALSE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (41, 'usergroup_manageuser', '用户组：管理用户', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (42, 'ug_assign_user', '用户授权：用户组分配用户', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (43, 'user_assign_ug', '用户授权：用户分配用户组', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (44, 'usergroup_syncbygroup', '用户组：手动同步用户', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (45, 'usergroup_syncbyevent', '用户组：事件触发同步用户', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (46, 'usergroup_syncbytime', '用户组：定时任务同步用户', 'kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler', 'perm_log_diff_usrgrpuser', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (47, 'usergroup_assigncommrole', '用户组：分配通用角色', 'kd.bos.permission.log.handler.UgRoleDimLogDiffHandler', 'perm_log_diff_dimrole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period, farchivea_retaindays, fmodify_time) key(fid) values (48, 'usergroup_assignbusirole', '用户组：分配业务角色', 'kd.bos.permission.log.handler.BusiRoleUgLogDiffHandler', 'perm_log_diff_ugbusirole', TRUE, 90, 365, TIMESTAMP '2026-12-01 00:00:00');
