// The TP feeds, comments, likes, feed conversations, topics, discover and report endpoints.
// store.feeds is the one list of posts: { id, uid, text, attachments, created_at, likes (uids), comments, kind, topic_id, latitude, longitude }.
'use strict';

module.exports = function ({ tp, store, data }) {
  store.attachments = store.attachments || [];
  store.topic_members = store.topic_members || [];
  store.feed_conversations = store.feed_conversations || [];
  store.reports = store.reports || [];
  const { err, now, page, publicUser } = tp;
  const userOf = (uid) => store.users.find((u) => u.uid === uid);
  const feedOf = (id) => store.feeds.find((f) => f.id === id);
  const topicOf = (id) => data.topics.find((t) => t.id === id);
  const members = (topicId) => store.topic_members.filter((m) => m.topic_id === topicId);
  const lastActive = (f) => (f.comments.length ? f.comments[f.comments.length - 1].created_at : f.created_at);
  let lastId = 0;
  const newId = () => String(++lastId);
  tp.newId = newId;

  function topicJSON(t, me) {
    return Object.assign(tp.topicJSON(t), {
      member_count: members(t.id).length,
      subscribed: !!me && members(t.id).some((m) => m.uid === me.uid),
    });
  }

  // Kilometres between two points, one decimal.
  function distance(p, f) {
    if (!p.latitude || f.latitude === undefined) return -1;
    const rad = (d) => d * Math.PI / 180;
    const a = Math.sin(rad(f.latitude - p.latitude) / 2) ** 2
      + Math.cos(rad(p.latitude)) * Math.cos(rad(f.latitude)) * Math.sin(rad(f.longitude - p.longitude) / 2) ** 2;
    return Math.round(12742 * Math.asin(Math.sqrt(a)) * 10) / 10;
  }

  function commentJSON(c) {
    const reply = c.reply_uid && userOf(c.reply_uid);
    return { id: c.id, user: publicUser(userOf(c.uid)), reply_user: reply ? publicUser(reply) : null, content: c.text, created_at: c.created_at };
  }

  function feedJSON(f, me, p) {
    return {
      id: f.id, topic_id: f.topic_id, kind: f.kind, content: f.text, created_at: f.created_at, updated_at: lastActive(f),
      allow_comment: true, user: publicUser(userOf(f.uid)), distance: distance(p || {}, f),
      comment_count: f.comments.length, praise_count: f.likes.length, liked: !!me && f.likes.indexOf(me.uid) >= 0,
      attachments: f.attachments.map((a) => ({ id: a.id, file_path: a.file, metadata: a.metadata })),
    };
  }

  // Newest first; hot: most liked and commented first; distance: nearest first.
  function sorted(feeds, type, p) {
    feeds = feeds.slice().reverse();
    const heat = (f) => f.likes.length + f.comments.length;
    if (type === 'hot') feeds.sort((a, b) => heat(b) - heat(a));
    if (type === 'distance') feeds = feeds.filter((f) => distance(p, f) >= 0).sort((a, b) => distance(p, a) - distance(p, b));
    return feeds;
  }

  function feedsPage(feeds, type, p, me) {
    const result = page(sorted(feeds, type, p), p.offset, 20);
    result.results = result.results.map((f) => feedJSON(f, me, p));
    return [200, result];
  }

  // The one record of a user's part in a feed's discussion: readed is false after others comment.
  function involve(uid, f, readed) {
    let c = store.feed_conversations.find((x) => x.uid === uid && x.feed_id === f.id);
    if (!c) store.feed_conversations.push(c = { uid: uid, feed_id: f.id, readed: readed });
    c.readed = readed;
  }

  function withFeed(handler) {
    return (p, me, m, req) => {
      const f = feedOf(m[1]);
      return f ? handler(p, me, f, req) : err(404, 404, 'not_found', '动态不存在');
    };
  }

  tp.routes.push(
    ['GET', /^\/v1\/feeds$/, false, (p, me) => {
      let feeds = store.feeds;
      if (p.type === 'user') feeds = feeds.filter((f) => f.uid === p.user_id);
      if (p.type === 'subscribed') {
        const topics = store.topic_members.filter((x) => me && x.uid === me.uid).map((x) => x.topic_id);
        feeds = feeds.filter((f) => topics.indexOf(f.topic_id) >= 0);
      }
      if (p.type === 'friend') {
        // friends: the users one has liked (people.js's friendships)
        const friends = (store.userLikes || []).filter((x) => me && x.uid === me.uid).map((x) => x.user_id);
        feeds = feeds.filter((f) => friends.indexOf(f.uid) >= 0);
      }
      return feedsPage(feeds, p.type, p, me);
    }],
    ['POST', /^\/v1\/feeds$/, true, (p, me) => {
      const ids = JSON.parse(p.attachments || '[]').map((a) => String(a.id));
      const attachments = store.attachments.filter((a) => a.uid === me.uid && ids.indexOf(a.id) >= 0);
      if (['text', 'image'].indexOf(p.kind) < 0) return err(400, 1001, 'invalid_params', '不支持的动态类型');
      if (p.kind === 'text' ? !p.body : attachments.length === 0) return err(400, 1001, 'invalid_params', '动态不能为空');
      if (p.topic_id && !topicOf(p.topic_id)) return err(404, 404, 'not_found', '话题不存在');
      const f = {
        id: newId(), uid: me.uid, text: p.body || '', attachments: attachments, created_at: now(), likes: [], comments: [],
        kind: p.kind, topic_id: p.topic_id || '0',
      };
      if (p.latitude) Object.assign(f, { latitude: Number(p.latitude), longitude: Number(p.longitude) });
      store.feeds.push(f);
      involve(me.uid, f, true);
      return [200, feedJSON(f, me)];
    }],
    ['DELETE', /^\/v1\/feeds\/(\d+)$/, true, withFeed((p, me, f) => {
      if (f.uid !== me.uid) return err(403, 403, 'forbidden', '只能删除自己的动态');
      store.feeds.splice(store.feeds.indexOf(f), 1);
      store.feed_conversations = store.feed_conversations.filter((c) => c.feed_id !== f.id);
      return [200, {}];
    })],
    ['GET', /^\/v1\/feeds\/(\d+)\/comments$/, false, withFeed((p, me, f) => {
      // The newest page first, each page in time order: offset counts the comments already sent from the end.
      const skip = parseInt(p.offset || '0', 10) || 0;
      const end = Math.max(f.comments.length - skip, 0);
      const results = f.comments.slice(Math.max(end - 20, 0), end);
      return [200, { results: results.map(commentJSON), offset: String(skip + results.length) }];
    })],
    ['POST', /^\/v1\/feeds\/(\d+)\/comments$/, true, withFeed((p, me, f) => {
      if (!p.content) return err(400, 1001, 'invalid_params', '评论不能为空');
      const reply = p.reply_id && f.comments.find((c) => c.id === p.reply_id);
      const c = { id: newId(), uid: me.uid, text: p.content, reply_uid: reply ? reply.uid : '', created_at: now() };
      f.comments.push(c);
      store.feed_conversations.filter((x) => x.feed_id === f.id).forEach((x) => { x.readed = false; });
      involve(f.uid, f, f.uid === me.uid);
      if (reply) involve(reply.uid, f, reply.uid === me.uid);
      involve(me.uid, f, true);
      return [200, commentJSON(c)];
    })],
    ['POST', /^\/v1\/feeds\/(\d+)\/likes$/, true, withFeed((p, me, f) => {
      if (f.likes.indexOf(me.uid) < 0) f.likes.push(me.uid);
      return [200, {}];
    })],
    ['DELETE', /^\/v1\/feeds\/(\d+)\/likes$/, true, withFeed((p, me, f) => {
      f.likes = f.likes.filter((uid) => uid !== me.uid);
      return [200, {}];
    })],
    ['GET', /^\/v1\/feeds\/conversations$/, true, (p, me) => {
      let list = store.feed_conversations.filter((c) => c.uid === me.uid && (!p.feed_id || c.feed_id === p.feed_id))
        .map((c) => ({ c: c, f: feedOf(c.feed_id) })).filter((x) => x.f);
      if (p.min_update_at) list = list.filter((x) => lastActive(x.f) > Number(p.min_update_at));
      if (p.max_update_at) list = list.filter((x) => lastActive(x.f) < Number(p.max_update_at));
      list.sort((a, b) => lastActive(b.f) - lastActive(a.f));
      return [200, {
        results: list.slice(0, 20).map((x) => ({
          feed: feedJSON(x.f, me), updated_at: lastActive(x.f), readed: x.c.readed,
          last_comment: x.f.comments.length ? commentJSON(x.f.comments[x.f.comments.length - 1]) : null,
        })),
      }];
    }],
    ['POST', /^\/v1\/feeds\/(\d+)\/mark_involved_as_read$/, true, withFeed((p, me, f) => {
      store.feed_conversations.filter((c) => c.uid === me.uid && c.feed_id === f.id).forEach((c) => { c.readed = true; });
      return [200, {}];
    })],
    ['POST', /^\/v1\/attachments$/, true, (p, me) => {
      if (!p.file || !p.file.file) return err(400, 1001, 'invalid_params', '请选择文件');
      const a = { id: newId(), uid: me.uid, type: p.attachable_type, file: p.file.file, metadata: p.metadata || '' };
      store.attachments.push(a);
      return [200, { id: a.id, file_path: a.file, thumb: a.file, metadata: a.metadata }];
    }],
    ['POST', /^\/v1\/report$/, true, (p, me) => {
      if (['user', 'feed', 'goodnight'].indexOf(p.type) < 0 || !p.target_id) return err(400, 1001, 'invalid_params', '举报对象有误');
      store.reports.push({ uid: me.uid, type: p.type, target_id: p.target_id, reason_type: Number(p.reason_type), created_at: now() });
      return [200, {}];
    }],
    ['GET', /^\/v1\/topics$/, false, (p, me) => {
      const topics = data.topics.filter((t) => !p.type || t.types.indexOf(p.type) >= 0).map((t) => topicJSON(t, me));
      return [200, page(topics, p.offset, parseInt(p.limit || '20', 10))];
    }],
    ['GET', /^\/v1\/topics\/(\w+)\/detail$/, false, (p, me, m) => {
      const t = topicOf(m[1]);
      return t ? [200, topicJSON(t, me)] : err(404, 404, 'not_found', '话题不存在');
    }],
    ['GET', /^\/v1\/topics\/(\w+)\/feeds$/, false, (p, me, m) => feedsPage(store.feeds.filter((f) => f.topic_id === m[1]), p.type, p, me)],
    ['GET', /^\/v1\/topics\/(\w+)\/members$/, false, (p, me, m) => {
      const users = members(m[1]).slice().reverse().map((x) => publicUser(userOf(x.uid)));
      return [200, page(users, p.offset, 20)];
    }],
    ['POST', /^\/v1\/topics\/(\w+)\/members$/, true, (p, me, m) => {
      if (!topicOf(m[1])) return err(404, 404, 'not_found', '话题不存在');
      if (!members(m[1]).some((x) => x.uid === me.uid)) store.topic_members.push({ topic_id: m[1], uid: me.uid, created_at: now() });
      return [200, {}];
    }],
    ['DELETE', /^\/v1\/topics\/(\w+)\/members$/, true, (p, me, m) => {
      store.topic_members = store.topic_members.filter((x) => !(x.topic_id === m[1] && x.uid === me.uid));
      return [200, {}];
    }],
    // Carousel entries name what a tap opens: a page (url), a topic (topic_id), a topic list (topics_type) or the hottest feed.
    ['GET', /^\/v1\/discover\/viewpagers$/, false, (p, me, m, req) => [200, {
      results: data.viewpagers.map((v) => {
        let d = v.data;
        if (v.page_id === 100) d = { url: 'http://' + req.headers.host + v.data.url };
        if (v.page_id === 142) d = topicJSON(topicOf(v.data.topic_id), me);
        if (v.page_id === 140) d = store.feeds.length ? feedJSON(sorted(store.feeds, 'hot', p)[0], me) : null;
        return d && { page_id: v.page_id, img: v.img, data: d };
      }).filter((v) => v),
    }]],
    ['GET', /^\/v1\/discover\/topics\/recommends$/, false, (p, me) => {
      const types = ['choicest', 'hot', 'updated', 'guess'];
      return [200, { results: types.map((type) => ({ type: type, topics: data.topics.filter((t) => t.types.indexOf(type) >= 0).map((t) => topicJSON(t, me)) }))
        .filter((r) => r.topics.length > 0) }];
    }]
  );
};
