// GN endpoints of the settings screens (ui/setting): the signed-in user's profile, avatar, blacklist,
// feedback, password, tourist account binding and the update check. The blacklist is store.blocks, which
// people.js's POST /v1/blocked_users fills.
'use strict';

module.exports = function ({ tp, store, data, gn, ok, fail, gnUser }) {
  store.blocks = store.blocks || [];
  store.feedbacks = store.feedbacks || [];

  // update_info's field names as the user record keeps them
  const FIELDS = { name: 'nickname', intro: 'intro', profession: 'profession', mobile: 'mobile', city: 'hometown', gender: 'gender', birthday: 'birthday' };

  function signedIn(handler) {
    return (p, req) => {
      const me = gnUser(p);
      return me ? handler(p, me, req) : fail(401, '请重新登录');
    };
  }

  gn.update_info = signedIn((p, me) => {
    const key = FIELDS[p.field];
    if (!key || p.value === undefined) return fail(1, '参数错误');
    if (key === 'mobile' && store.users.some((u) => u !== me && u.mobile === p.value && u.area_code === me.area_code)) {
      return fail(2, '该手机号已注册');
    }
    me[key] = key === 'gender' || key === 'birthday' ? Number(p.value) : p.value;
    return ok();
  });

  gn.avatar_upload = signedIn((p, me) => {
    if (!p.image || !p.image.file) return fail(1, '请选择头像');
    me.avatar = p.image.file;
    return ok({ avatar: me.avatar });
  });

  gn.my_blacklist = signedIn((p, me) => {
    const users = store.blocks.filter((b) => b.uid === me.uid).reverse()
      .map((b) => store.users.find((u) => u.uid === b.user_id))
      .map((u) => ({ uid: u.uid, nickname: u.nickname, avatar: u.avatar }));
    return ok(tp.page(users, p.offset, 20));
  });

  gn.feedback = signedIn((p, me) => {
    if (!p.content) return fail(1, '请填写反馈内容');
    store.feedbacks.push({ uid: me.uid, content: p.content, contact: p.contact || '', device_info: p.phone || '', version: p.version || '', created_at: tp.now() });
    return ok();
  });

  gn.reset_password = signedIn((p, me) => {
    if (me.password !== tp.hash(p.old_password)) return fail(1, '旧密码错误');
    if (!p.password) return fail(2, '请输入新密码');
    me.password = tp.hash(p.password);
    return ok();
  });

  gn.tourists_bind_account = signedIn((p, me) => {
    if (!p.email || !p.password) return fail(1, '请填写邮箱和密码');
    if (store.users.some((u) => u !== me && u.email === p.email)) return fail(2, '该邮箱已注册');
    me.email = p.email;
    me.password = tp.hash(p.password);
    return ok();
  });

  // The newest version of the app (data.json app_version), and whether the asking version_code is older.
  gn.check_update = (p) => ok(Object.assign({ has_update: Number(p.version_code || 0) < data.app_version.version_code }, data.app_version));
};
