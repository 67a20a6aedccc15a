// The TP servers' /v1 REST API, answered from the stand-in server's in-memory store.
'use strict';
const crypto = require('crypto');

module.exports = function (store, data) {
  const now = () => Math.floor(Date.now() / 1000);
  const err = (status, code, error, description) => [status, { error_code: code, error: error, description: description || '' }];

  function publicUser(u) {
    return {
      uid: u.uid, username: u.username, nickname: u.nickname, avatar: u.avatar, gender: u.gender,
      intro: u.intro, birthday: u.birthday, profession: u.profession, hometown: u.hometown,
      dateline: u.dateline, last_login: u.last_login, attractiveness: u.attractiveness,
      fans_count: 0, follower_count: 0, post_count: store.feeds.filter((f) => f.uid === u.uid).length,
    };
  }

  function hash(password) {
    return crypto.createHash('sha256').update(String(password)).digest('hex');
  }

  function signIn(u) {
    const token = crypto.randomBytes(16).toString('hex');
    store.tokens[token] = u.uid;
    u.last_login = now();
    return [200, { token: { uid: u.uid, token: token }, user: Object.assign(publicUser(u), { pusher_id: u.pusher_id }) }];
  }

  function findAccount(p) {
    if (p.email) return store.users.find((u) => u.email === p.email);
    if (p.mobile) return store.users.find((u) => u.mobile === p.mobile && u.area_code === (p.area_code || ''));
    return undefined;
  }

  const PROFILE_FIELDS = ['nickname', 'gender', 'intro', 'birthday', 'profession', 'hometown', 'avatar'];

  function register(p) {
    if (!(p.email || p.mobile) || !p.password) return err(400, 1001, 'invalid_params', '请填写完整的账号和密码');
    if (findAccount(p)) return err(400, 1002, 'account_exist', p.mobile ? '该手机号已注册' : '该邮箱已注册');
    const uid = String(store.users.length + 1001);
    const u = {
      uid: uid, username: 'u' + uid, nickname: '', avatar: '', gender: 0, intro: '', birthday: 0,
      profession: '', hometown: '', dateline: now(), last_login: now(), attractiveness: 0,
      email: p.email || '', mobile: p.mobile || '', area_code: p.area_code || '',
      password: hash(p.password), pusher_id: 'p' + uid,
    };
    PROFILE_FIELDS.forEach((k) => { if (p[k] !== undefined) u[k] = k === 'gender' || k === 'birthday' ? Number(p[k]) : p[k]; });
    store.users.push(u);
    return signIn(u);
  }

  function page(list, offset, size) {
    const start = parseInt(offset || '0', 10) || 0;
    const results = list.slice(start, start + size);
    return { results: results, offset: String(start + results.length) };
  }

  function topicJSON(t) {
    return {
      id: t.id, name: t.name, description: t.description, icon: t.icon, created_at: t.created_at || 0,
      post_count: store.feeds.filter((f) => f.topic_id === t.id).length, member_count: 0, gender_limit: t.gender_limit,
    };
  }

  // [method, path pattern, needs a signed-in user, handler(params, me, match)]
  const routes = [
    ['POST', /^\/v1\/account\/register$/, false, (p) => register(p)],
    ['POST', /^\/v1\/account\/login$/, false, (p) => {
      const u = findAccount(p);
      if (!u) return err(400, 1003, 'account_not_exist', '账号不存在');
      if (u.password !== hash(p.password)) return err(400, 1004, 'wrong_password', '密码错误');
      return signIn(u);
    }],
    ['GET', /^\/v1\/account\/mobile_exist$/, false, (p) => [200, { exist: !!findAccount({ mobile: p.mobile, area_code: p.area_code }) }]],
    ['GET', /^\/v1\/account\/email_exist$/, false, (p) => [200, { exist: !!findAccount({ email: p.email }) }]],
    ['GET', /^\/v1\/user$/, true, (p, me) => [200, Object.assign(publicUser(me), {
      admin: false, mute: false, phone_code: me.area_code, mobile: me.mobile, email: me.email,
    })]],
    ['PUT', /^\/v1\/user$/, true, (p, me) => {
      PROFILE_FIELDS.forEach((k) => { if (p[k] !== undefined) me[k] = p[k]; });
      return [200, {}];
    }],
    ['POST', /^\/v1\/user\/set_avatar$/, true, (p, me) => {
      if (!p.avatar || !p.avatar.file) return err(400, 1001, 'invalid_params', '请选择头像');
      me.avatar = p.avatar.file;
      return [200, { avatar: { url: me.avatar } }];
    }],
    ['POST', /^\/v1\/system\/heartbeat$/, true, (p, me) => { me.last_login = now(); return [200, {}]; }],
    ['GET', /^\/v1\/configs$/, false, (p, me, m, req) => [200, Object.assign({}, data.configs, { user_ip: req.socket.remoteAddress })]],
    ['GET', /^\/service\/getIpInfo\.php$/, false, (p) => {
      const prefix = Object.keys(data.ip_cities).find((k) => String(p.ip || '').replace('::ffff:', '').startsWith(k));
      return prefix ? [200, { code: 0, data: { city: data.ip_cities[prefix] } }] : [200, { code: 1, data: {} }];
    }],
  ];

  // Answers a /v1 request, or returns null when no route matches.
  function handle(req, path, params) {
    for (const [method, pattern, needsUser, handler] of routes) {
      const m = path.match(pattern);
      if (!m || method !== req.method) continue;
      const auth = (req.headers.authorization || '').match(/^Token (.+)$/);
      const me = auth ? store.users.find((u) => u.uid === store.tokens[auth[1]]) : undefined;
      if ((auth && !me) || (needsUser && !me)) return err(401, 401, 'unauthorized', '请重新登录');
      return handler(params, me, m, req);
    }
    return null;
  }
  // What the other route modules (require('./x')(tp, store, data)) build on.
  return Object.assign(handle, { routes, err, now, page, publicUser, topicJSON, hash });
};
