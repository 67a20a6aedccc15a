// GN push endpoints: the receipt of a pushed message, the sender of an offline message, and the
// device's push client id; each for the signed-in GN user.
'use strict';

module.exports = function ({ store, gn, ok, fail, gnUser }) {
  store.pushAcks = store.pushAcks || [];
  store.pushDevices = store.pushDevices || [];

  gn.push_ack = (p) => {
    const me = gnUser(p);
    if (!me) return fail(401, '请先登录');
    store.pushAcks.push({ uid: me.uid, message_id: p.message_id, code: p.code, time: Date.now() });
    return ok();
  };

  gn.get_simple_user = (p) => {
    if (!gnUser(p)) return fail(401, '请先登录');
    const u = store.users.find((x) => x.uid === p.user_id);
    if (!u) return fail(404, '用户不存在');
    return ok({ uid: u.uid, nickname: u.nickname, avatar: u.avatar });
  };

  // Each update is kept, the latest last: the push service sends to the latest device token.
  gn.update_push_device_token = (p) => {
    const me = gnUser(p);
    if (!me) return fail(401, '请先登录');
    store.pushDevices.push({ uid: me.uid, device_token: p.device_token, service_provider: p.service_provider, time: Date.now() });
    return ok();
  };
};
