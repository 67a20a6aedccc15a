// The GN topic endpoints of ui/topic (topic_detail, topic_comments, comment_topic, praise_topic, delete_topic, report,
// topic_hot, topic_cate, my_topics). A GN "topic" is a post of store.feeds, the app's one list of posts; its
// categories are the app's topics (data.topics). Likes are the post's uids in likes, comments are kept in store.comments.
'use strict';

module.exports = function ({ tp, store, data, gn, ok, fail, gnUser }) {
  store.comments = store.comments || [];
  store.reports = store.reports || [];
  const PAGE = 20;

  const userOf = (uid) => store.users.find((u) => u.uid === uid) || { uid: uid, nickname: '', avatar: '' };
  const commentsOf = (id) => store.comments.filter((c) => c.feed_id === id);
  const postOf = (id) => store.feeds.find((f) => String(f.id) === String(id));

  // The topic as ui.topic.adapter.TopicInfo reads it.
  function topicInfo(f, me) {
    const u = userOf(f.uid);
    const likes = f.likes || [];
    return {
      id: Number(f.id), uid: Number(f.uid), user: { nickname: u.nickname, avatar: u.avatar }, time: f.created_at,
      content: f.content || '', loves: likes.length, comments: commentsOf(String(f.id)).length,
      praised: !!me && likes.indexOf(me.uid) >= 0, cate_id: f.topic_id || '',
      pics: (f.attachments || []).map((a) => a.file_path).filter((p) => p),
    };
  }

  function commentInfo(c) {
    const u = userOf(c.uid);
    const re = store.comments.find((r) => r.id === c.reply_id);
    return {
      id: Number(c.id), uid: Number(c.uid), user: { nickname: u.nickname, avatar: u.avatar }, content: c.content,
      time: c.created_at, re_id: Number(c.reply_id || 0), re_nickname: re ? userOf(re.uid).nickname : '',
    };
  }

  const newest = (list) => list.slice().reverse();

  function withPost(p, handler) {
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    const f = postOf(p.topic_id);
    if (!f) return fail(404, '话题不存在');
    return handler(me, f);
  }

  gn.topic_detail = (p) => withPost(p, (me, f) => ok(topicInfo(f, me)));

  gn.topic_comments = (p) => withPost(p, (me, f) => {
    const r = tp.page(commentsOf(String(f.id)), p.offset, PAGE);
    return ok({ results: r.results.map(commentInfo), offset: r.offset });
  });

  gn.comment_topic = (p) => withPost(p, (me, f) => {
    if (!p.content) return fail(1, '请输入评论内容');
    const reply = p.re_id && p.re_id !== '0' ? store.comments.find((c) => c.id === p.re_id) : undefined;
    const c = { id: String(store.comments.length + 1), feed_id: String(f.id), uid: me.uid, content: p.content,
      reply_id: reply ? reply.id : '', created_at: tp.now() };
    store.comments.push(c);
    return ok(commentInfo(c));
  });

  gn.praise_topic = (p) => withPost(p, (me, f) => {
    f.likes = f.likes || [];
    if (f.likes.indexOf(me.uid) < 0) f.likes.push(me.uid);
    return ok({ loves: f.likes.length, praised: true });
  });

  gn.delete_topic = (p) => withPost(p, (me, f) => {
    if (f.uid !== me.uid) return fail(403, '只能删除自己的话题');
    store.feeds.splice(store.feeds.indexOf(f), 1);
    store.comments = store.comments.filter((c) => c.feed_id !== String(f.id));
    return ok();
  });

  // A topic's report (topic_id, data={"reason"}); the other GN reports send type and target_id.
  const otherReport = gn.report;
  gn.report = (p, req) => {
    if (p.topic_id === undefined && otherReport) return otherReport(p, req);
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    let reason = '';
    try { reason = JSON.parse(p.data || '{}').reason || ''; } catch (e) { return fail(1, 'bad data'); }
    const target = p.topic_id !== undefined ? p.topic_id : p.target_id;
    if (!target) return fail(1, '参数错误');
    store.reports.push({ uid: me.uid, type: p.topic_id !== undefined ? 'topic' : p.type, target_id: String(target), reason: reason, created_at: tp.now() });
    return ok();
  };

  // type=new: newest first; otherwise (hot) by likes and comments.
  gn.topic_hot = (p) => {
    const me = gnUser(p);
    let list = newest(store.feeds).map((f) => topicInfo(f, me));
    if (p.type !== 'new') list = list.sort((a, b) => (b.loves + b.comments) - (a.loves + a.comments));
    return ok(tp.page(list, p.offset, PAGE));
  };

  gn.topic_cate = () => ok(data.topics.map((t) => ({ id: Number(t.id), name: t.name, description: t.description, icon: t.icon,
    count: store.feeds.filter((f) => f.topic_id === t.id).length })));

  gn.my_topics = (p) => {
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    return ok(tp.page(newest(store.feeds.filter((f) => f.uid === me.uid)).map((f) => topicInfo(f, me)), p.offset, PAGE));
  };

  // Posts are made by the TP feed routes (POST /v1/feeds). Until those routes are there, this one makes a post of
  // the same plain fields: body as content, attachments as given ([{file_path}]).
  setImmediate(() => {
    if (tp.routes.some((r) => r[0] === 'POST' && r[1].test('/v1/feeds'))) return;
    tp.routes.push(['POST', /^\/v1\/feeds$/, true, (p, me) => {
      let attachments = [];
      try { attachments = JSON.parse(p.attachments || '[]'); } catch (e) { return tp.err(400, 1001, 'invalid_params'); }
      const f = { id: String(store.feeds.reduce((n, x) => Math.max(n, Number(x.id) || 0), 0) + 1), uid: me.uid,
        topic_id: p.topic_id || '', kind: p.kind || 'text', content: p.body || '', created_at: tp.now(),
        attachments: attachments, likes: [] };
      store.feeds.push(f);
      return [200, f];
    }]);
  });
};
