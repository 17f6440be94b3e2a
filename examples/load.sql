-- Example data for the README: run with org.h2.tools.RunScript on the database URL (see README).
-- The first two lines create the tables, as the host does when it opens the database.
RUNSCRIPT FROM 'classpath:db/perm.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:db/permlog.sql' CHARSET 'UTF-8';
merge into t_sec_user (fid, ftruename, fnumber, fusername, fphone, femail, fremark) key(fid) values (1001, '张三', 'U1001', 'zhangsan', '13800000001', 'zhangsan@example.com', '');
-- a pending log row of a clear-permission save: the consumer records its affected user
merge into t_perm_log (fid, fnumber, fbusi_type, fpre_data, fafter_data, foper_time, fhas_gendiff) key(fid) values (1, 'L0001', 'userclearperm_save', '{"affectUserList":[]}', '{"affectUserList":[{"fid":1001,"ftruename":"张三","fnumber":"U1001","fusername":"zhangsan","fphone":"13800000001","femail":"zhangsan@example.com","fremark":"","position":null,"dpId":null}]}', NOW(), '0');
-- a log row written 100 days ago: due for archive (period 90 days)
merge into t_perm_log (fid, fnumber, fbusi_type, foper_time, fhas_gendiff) key(fid) values (2, 'L0002', 'userclearperm_save', DATEADD('DAY', -100, NOW()), '1');
merge into t_perm_log_user (fid, fperm_logid, fuser_id, fname) key(fid) values (20, 2, 1001, '张三');
-- an archived row filed 400 days ago: past retention (365 days)
merge into t_perm_log_archive (fid, fnumber, fbusi_type, foper_time, ffiling_time) key(fid) values (3, 'L0003', 'userclearperm_save', DATEADD('DAY', -500, NOW()), DATEADD('DAY', -400, NOW()));
-- a failed log message, due for resend
merge into t_perm_log_diff_failmsg (fid, fmessage, fretrytimes, fnextretrytime, fcreatetime) key(fid) values (4, '[{"logType":"perm_log","data":[{"number":"L0004","busi_type":"userclearperm_save","after_data":"{\"affectUserList\":[]}"}]}]', 0, 0, NOW());
