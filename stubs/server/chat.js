// Chat: attachments of messages, a user's simple info, and the chat menu's block and report.
'use strict';

module.exports = function ({ tp, store }) {
  store.attachments = store.attachments || [];
  store.blocked = store.blocked || [];
  store.reports = store.reports || [];
  const userOf = (id) => store.users.find((u) => u.uid === String(id));
  const blockOf = (me, id) => store.blocked.findIndex((b) => b.uid === me.uid && b.user_id === String(id));

  tp.routes.push(
    // multipart: file, attachable_type, metadata; the file is served back under /files/<file_path>
    ['POST', /^\/v1\/attachments$/, true, (p, me) => {
      if (!p.file || !p.file.file) return tp.err(400, 1001, 'invalid_params', '请选择文件');
      const a = {
        id: String(store.attachments.length + 1), file_path: p.file.file, thumb: '', metadata: p.metadata || '',
        attachable_type: p.attachable_type || '', uid: me.uid,
      };
      store.attachments.push(a);
      return [200, { id: a.id, file_path: a.file_path, thumb: a.thumb, metadata: a.metadata }];
    }],
    ['GET', /^\/v1\/users\/(\d+)\/simple_info$/, false, (p, me, m) => {
      const u = userOf(m[1]);
      return u ? [200, tp.publicUser(u)] : tp.err(404, 1005, 'user_not_exist', '用户不存在');
    }],
    ['GET', /^\/v1\/users\/settings_with_current_user$/, true, (p, me) => [200, { blocked: blockOf(me, p.user_id) >= 0 }]],
    ['POST', /^\/v1\/blocked_users$/, true, (p, me) => {
      if (!userOf(p.user_id)) return tp.err(404, 1005, 'user_not_exist', '用户不存在');
      if (blockOf(me, p.user_id) < 0) store.blocked.push({ uid: me.uid, user_id: String(p.user_id), created_at: tp.now() });
      return [200, {}];
    }],
    ['DELETE', /^\/v1\/blocked_users$/, true, (p, me) => {
      const i = blockOf(me, p.user_id);
      if (i >= 0) store.blocked.splice(i, 1);
      return [200, {}];
    }],
    ['POST', /^\/v1\/report$/, true, (p, me) => {
      if (!p.type || !p.target_id) return tp.err(400, 1001, 'invalid_params', '参数错误');
      store.reports.push({ uid: me.uid, type: p.type, target_id: p.target_id, reason_type: Number(p.reason_type), created_at: tp.now() });
      return [200, {}];
    }],
  );
};
