// GN endpoints of the goodnight / voice-love screens (ui/activity) and the older chat: accounts by
// device (uuid_login, uuid_register), goodnights (say_goodnight and what a card does), the love lists,
// today's matches, a user's profile, report and block, the partner's version, and the boot tips.
// store.goodnights: { id, uid (sender), to_uid, type, content, audio, img, time, status (1 new, 2 read),
// thanks, collects, relays (uids) }, answered with goodnight_status 1 when it has audio to play, else 0; likes are store.userLikes { uid (who likes), user_id }, blocks
// store.blocks { uid, user_id }, reports store.reports, as the TP endpoints keep them.
'use strict';
const crypto = require('crypto');

module.exports = function ({ tp, store, data, gn, ok, fail, gnUser }) {
  ['goodnights', 'userLikes', 'blocks', 'reports'].forEach((k) => { store[k] = store[k] || []; });
  const userOf = (uid) => store.users.find((u) => u.uid === String(uid));
  const md5 = (s) => crypto.createHash('md5').update(s, 'utf8').digest('hex');

  function signedIn(handler) {
    return (p, req) => {
      const me = gnUser(p);
      return me ? handler(p, me, req) : fail(401, '请重新登录');
    };
  }

  // sign: the app's CryptoUtil (AES, key MD5("SIGN_KEY")) of {"uuid", "key": MD5(uuid + "SALT")}
  function signedDevice(p) {
    try {
      const d = crypto.createDecipheriv('aes-128-ecb', crypto.createHash('md5').update('SIGN_KEY').digest(), null);
      const sign = JSON.parse(Buffer.concat([d.update(Buffer.from(p.sign || '', 'base64')), d.final()]).toString('utf8'));
      return sign.uuid === p.uuid && sign.key === md5(p.uuid + 'SALT');
    } catch (e) {
      return false;
    }
  }

  // The TP sign-in reply ({token: {uid, token}, user}), as the GN data
  function signIn(u) {
    const token = crypto.randomBytes(16).toString('hex');
    store.tokens[token] = u.uid;
    u.last_login = tp.now();
    return ok({ token: { uid: u.uid, token: token }, user: Object.assign(tp.publicUser(u), { pusher_id: u.pusher_id }) });
  }

  gn.uuid_login = (p) => {
    if (!signedDevice(p)) return fail(1, '签名错误');
    const u = store.users.find((x) => x.uuid && x.uuid === p.uuid);
    return u ? signIn(u) : fail(2, '本机还没有账号');
  };

  // A device account: a user like the TP ones, without mobile, email or password
  gn.uuid_register = (p) => {
    if (!signedDevice(p)) return fail(1, '签名错误');
    if (store.users.some((x) => x.uuid === p.uuid)) return fail(3, '本机已有账号');
    const gender = Number(p.gender);
    if (!p.name || !(gender === 1 || gender === 2) || !p.image || !p.image.file) return fail(4, '请填写完整的资料');
    const uid = String(store.users.length + 1001);
    const u = {
      uid: uid, username: 'u' + uid, nickname: p.name, avatar: p.image.file, gender: gender, intro: '', birthday: 0,
      profession: '', hometown: '', dateline: tp.now(), last_login: tp.now(), attractiveness: 0,
      email: '', mobile: '', area_code: '', password: '', pusher_id: 'p' + uid, uuid: p.uuid,
    };
    store.users.push(u);
    return signIn(u);
  };

  function goodnightJSON(g, me) {
    const u = userOf(g.uid) || {};
    return {
      id: g.id, uid: g.uid, type: g.type, content: g.content, audio: g.audio, img: g.img, time: g.time,
      nickname: u.nickname, avatar: u.avatar, status: g.status, goodnight_status: g.audio ? 1 : 0,
      is_collect: g.collects.indexOf(me.uid) >= 0 ? 1 : 0,
    };
  }
  const goodnightOf = (id) => store.goodnights.find((g) => String(g.id) === String(id));

  // type 3: to a random user (to_uid 0); otherwise to to_uid
  gn.say_goodnight = signedIn((p, me) => {
    let to = p.to_uid && p.to_uid !== '0' ? userOf(p.to_uid) : undefined;
    if (!to && Number(p.type) === 3) {
      const others = store.users.filter((u) => u.uid !== me.uid);
      to = others[Math.floor(Math.random() * others.length)];
    }
    if (!to) return fail(1, '没有收信人');
    if (!p.content && !(p.audio && p.audio.file)) return fail(2, '说点什么吧');
    const g = {
      id: store.goodnights.length + 1, uid: me.uid, to_uid: to.uid, type: Number(p.type) || 3, content: p.content || '',
      audio: p.audio && p.audio.file ? p.audio.file : '', img: '', time: tp.now(), status: 1, thanks: [], collects: [], relays: [],
    };
    store.goodnights.push(g);
    return ok({ id: g.id });
  });

  gn.get_goodnight = signedIn((p, me) => {
    const g = goodnightOf(p.id);
    return g ? ok(goodnightJSON(g, me)) : fail(404, '晚安不存在');
  });

  gn.read_goodnight = signedIn((p, me) => {
    const g = goodnightOf(p.goodnight_id);
    if (!g) return fail(404, '晚安不存在');
    if (g.to_uid === me.uid) g.status = 2;
    return ok();
  });

  gn.del_goodnight = signedIn((p, me) => {
    store.goodnights = store.goodnights.filter((g) => !(String(g.id) === String(p.goodnight_id) && g.to_uid === me.uid));
    return ok();
  });

  // thanks, collect and relay: each user once, in the goodnight's uid lists
  function mark(list, param, on) {
    return signedIn((p, me) => {
      const g = goodnightOf(p[param]);
      if (!g) return fail(404, '晚安不存在');
      g[list] = g[list].filter((uid) => uid !== me.uid);
      if (on(p)) g[list].push(me.uid);
      return ok();
    });
  }
  gn.thanks_goodnight = mark('thanks', 'id', () => true);
  gn.collect_goodnight = mark('collects', 'goodnight_id', (p) => p.collect_state === '1');
  gn.relay_goodnight = signedIn((p, me) => {
    const g = goodnightOf(p.goodnight_id);
    if (!g) return fail(404, '晚安不存在');
    if (g.relays.indexOf(me.uid) >= 0) return fail(2, '已经转播过啦');
    g.relays.push(me.uid);
    me.attractiveness += 5;
    return ok();
  });

  const simpleUser = (u) => ({ uid: u.uid, nickname: u.nickname, avatar: u.avatar });
  gn.my_lovelist = signedIn((p, me) => ok(tp.page(store.userLikes.filter((l) => l.uid === me.uid).reverse()
    .map((l) => userOf(l.user_id)).filter(Boolean).map(simpleUser), p.offset, 20)));
  gn.my_lovemelist = signedIn((p, me) => ok(tp.page(store.userLikes.filter((l) => l.user_id === me.uid).reverse()
    .map((l) => userOf(l.uid)).filter(Boolean).map(simpleUser), p.offset, 20)));

  // today's matches: the other users, of the other gender when one's own is set, not blocked, newest first
  gn.luck_user = signedIn((p, me) => {
    const blocked = store.blocks.filter((b) => b.uid === me.uid).map((b) => b.user_id);
    const users = store.users.filter((u) => u.uid !== me.uid && blocked.indexOf(u.uid) < 0
      && (!(me.gender === 1 || me.gender === 2) || u.gender === 3 - me.gender)).reverse();
    return ok(tp.page(users.map(simpleUser), p.offset, 20));
  });

  gn.get_user_info = signedIn((p) => {
    const u = userOf(p.user_id);
    if (!u) return fail(404, '用户不存在');
    return ok({
      uid: u.uid, nickname: u.nickname, avatar: u.avatar, avatar_big: u.avatar, gender: u.gender,
      birthday: u.birthday, intro: u.intro, city: u.hometown, profession: u.profession,
    });
  });

  function block(me, uid) {
    if (!store.blocks.some((b) => b.uid === me.uid && b.user_id === uid)) store.blocks.push({ uid: me.uid, user_id: uid, created_at: tp.now() });
  }

  gn.black_user = signedIn((p, me) => {
    if (!userOf(p.black_uid)) return fail(404, '用户不存在');
    block(me, String(p.black_uid));
    return ok();
  });

  // report: type 1 a user (who is blocked too), 3 a goodnight; data = {"reason"}
  const otherReport = gn.report;
  gn.report = (p, req) => {
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    let answer;
    if (otherReport) {
      answer = otherReport(p, req);
    } else {
      let reason = '';
      try { reason = JSON.parse(p.data || '{}').reason || ''; } catch (e) { return fail(1, 'bad data'); }
      if (!p.target_id) return fail(1, '参数错误');
      store.reports.push({ uid: me.uid, type: p.type, target_id: String(p.target_id), reason: reason, created_at: tp.now() });
      answer = ok();
    }
    if (answer.code === 0 && p.type === '1') block(me, String(p.target_id));
    return answer;
  };

  gn.user_version_code = signedIn((p) => {
    const u = userOf(p.user_id);
    return u ? ok({ version_code: u.version_code || 0 }) : fail(404, '用户不存在');
  });

  // The boot service: whether the app can start (under maintenance only when data.json's maintenance says so) and the maintenance tips
  const BOOT = { get_status: () => ok({ maintenance: !!data.maintenance }), get_tips: () => ok({ tips: data.boot_tips }) };
  tp.routes.push(['GET', /^\/app_boot$/, false, (p) => [200, BOOT[p.action] ? BOOT[p.action]() : fail(1, 'unknown action')]]);
};
