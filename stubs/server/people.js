// The TP people endpoints: discover users and rankings, search, profiles and their visitors, likes
// of users (friendships), blocked users, notices, feedback and password change.
// store.userLikes: { id, uid (who likes), user_id (who is liked), created_at }; store.visits: { uid (visited),
// visitor, created_at }, one per visitor; store.blocks: { uid, user_id }; store.notices: { id, uid (to whom), type,
// content, from (uid), created_at, delivered }; store.feedbacks: the feedback forms as sent.
'use strict';

module.exports = function ({ tp, store, data }) {
  const { err, now, page, publicUser, hash } = tp;
  ['userLikes', 'visits', 'blocks', 'notices', 'feedbacks', 'reports'].forEach((k) => { store[k] = store[k] || []; });
  const userOf = (uid) => store.users.find((u) => u.uid === uid);
  const periods = { day: 86400, week: 7 * 86400, month: 30 * 86400 };
  let lastID = 0;
  const nextID = () => String(++lastID);

  // Where a user is: where the user last posted a feed from.
  function profile(u) {
    const located = store.feeds.slice().reverse().find((f) => f.uid === u.uid && f.latitude !== undefined);
    return Object.assign(publicUser(u), located ? { latitude: located.latitude, longitude: located.longitude } : {});
  }

  function notify(to, from, content) {
    store.notices.push({ id: nextID(), uid: to, type: 0, content: content, from: from, created_at: now(), delivered: false });
  }

  tp.routes.push(
    // People by when they were last seen, newest first; not oneself.
    ['GET', /^\/v1\/discover\/users\/moments$/, false, (p, me) => {
      const users = store.users.slice().reverse().filter((u) => u !== me).sort((a, b) => b.last_login - a.last_login);
      return [200, page(users.map(publicUser), p.offset, 20)];
    }],
    // The users liked most within the day, week or month.
    ['GET', /^\/v1\/discover\/users\/top$/, false, (p) => {
      const since = now() - (periods[p.type] || periods.day);
      const score = {};
      store.userLikes.filter((l) => l.created_at >= since).forEach((l) => { score[l.user_id] = (score[l.user_id] || 0) + 1; });
      const ranked = Object.keys(score).sort((a, b) => score[b] - score[a]).slice(0, 50).map(userOf).filter(Boolean);
      return [200, { results: ranked.map(publicUser), offset: '' }];
    }],
    // By nickname or username (the old request: uid and token ride as parameters).
    ['GET', /^\/v1\/users\/search$/, false, (p) => {
      const q = String(p.q || '').toLowerCase();
      const found = q ? store.users.filter((u) => (u.nickname || '').toLowerCase().includes(q) || u.username.toLowerCase().includes(q)) : [];
      return [200, page(found.map(publicUser), p.offset, 20)];
    }],
    ['GET', /^\/v1\/users\/settings_with_current_user$/, true, (p, me) => [200, {
      blocked: store.blocks.some((b) => b.uid === me.uid && b.user_id === p.user_id),
    }]],
    // A profile; a signed-in viewer is recorded as its visitor.
    ['GET', /^\/v1\/users\/(\d+)$/, false, (p, me, m) => {
      const u = userOf(m[1]);
      if (!u) return err(404, 404, 'not_found', '用户不存在');
      if (me && me !== u) {
        store.visits = store.visits.filter((v) => !(v.uid === u.uid && v.visitor === me.uid));
        store.visits.push({ uid: u.uid, visitor: me.uid, created_at: now() });
      }
      return [200, profile(u)];
    }],
    ['GET', /^\/v1\/user\/visiters$/, true, (p, me) => {
      const visits = store.visits.filter((v) => v.uid === me.uid).reverse();
      return [200, page(visits.map((v) => ({ user: publicUser(userOf(v.visitor)), created_at: v.created_at })), p.offset, 20)];
    }],
    ['POST', /^\/v1\/user\/likes$/, true, (p, me) => {
      const u = userOf(p.user_id);
      if (!u) return err(404, 404, 'not_found', '用户不存在');
      if (!store.userLikes.some((l) => l.uid === me.uid && l.user_id === u.uid)) {
        store.userLikes.push({ id: nextID(), uid: me.uid, user_id: u.uid, created_at: now() });
        u.attractiveness += 1;
        notify(u.uid, me.uid, '对你感兴趣');
      }
      return [200, {}];
    }],
    ['DELETE', /^\/v1\/user\/likes$/, true, (p, me) => {
      const like = store.userLikes.find((l) => l.uid === me.uid && l.user_id === p.user_id);
      if (like) {
        store.userLikes.splice(store.userLikes.indexOf(like), 1);
        userOf(p.user_id).attractiveness -= 1;
      }
      return [200, {}];
    }],
    // One's friends: the users one likes.
    ['GET', /^\/v1\/friendships$/, true, (p, me) => {
      const likes = store.userLikes.filter((l) => l.uid === me.uid);
      const size = 20;
      const start = ((parseInt(p.page || '1', 10) || 1) - 1) * size;
      return [200, { count: likes.length, page_size: size, friendships: likes.slice(start, start + size)
        .map((l) => ({ id: l.id, friend: Object.assign(publicUser(userOf(l.user_id)), { favored: 0 }) })) }];
    }],
    ['GET', /^\/v1\/blocked_users$/, true, (p, me) => {
      const blocked = store.blocks.filter((b) => b.uid === me.uid).reverse().map((b) => publicUser(userOf(b.user_id)));
      return [200, page(blocked, p.offset, 20)];
    }],
    ['POST', /^\/v1\/blocked_users$/, true, (p, me) => {
      if (!userOf(p.user_id)) return err(404, 404, 'not_found', '用户不存在');
      if (!store.blocks.some((b) => b.uid === me.uid && b.user_id === p.user_id)) store.blocks.push({ uid: me.uid, user_id: p.user_id, created_at: now() });
      return [200, {}];
    }],
    ['DELETE', /^\/v1\/blocked_users$/, true, (p, me) => {
      store.blocks = store.blocks.filter((b) => !(b.uid === me.uid && b.user_id === p.user_id));
      return [200, {}];
    }],
    // The notices not yet fetched, which count as delivered from then on; sent by the notices' sender.
    ['GET', /^\/v1\/notices$/, true, (p, me) => {
      const notices = store.notices.filter((n) => n.uid === me.uid && !(p.type === 'unread' && n.delivered));
      notices.forEach((n) => { n.delivered = true; });
      return [200, { sender: data.notice_sender, results: notices.map((n) => ({
        id: n.id, type: n.type, content: n.content, created_at: n.created_at, readed: 0, from_operator: publicUser(userOf(n.from)),
      })) }];
    }],
    ['POST', /^\/v1\/feedback$/, false, (p, me) => {
      if (!p.content) return err(400, 1001, 'invalid_params', '请填写反馈内容');
      store.feedbacks.push({ uid: me ? me.uid : '', content: p.content, contact: p.contact, device_info: p.device_info, version: p.version, created_at: now() });
      return [200, {}];
    }],
    ['POST', /^\/v1\/account\/update_password$/, true, (p, me) => {
      if (me.password !== hash(p.old_password)) return err(400, 1004, 'wrong_password', '旧密码错误');
      if (String(p.password || '').length < 5) return err(400, 1001, 'invalid_params', '密码长度5~15位');
      me.password = hash(p.password);
      return [200, {}];
    }],
  );
};
