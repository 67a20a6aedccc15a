// The GN topic endpoints of ui/topic (topic_detail, topic_comments, comment_topic, praise_topic, delete_topic, report,
// topic_hot, topic_cate, my_topics). A GN "topic" is a post of store.feeds, the app's one list of posts
// ({ id, uid, text, attachments [{ file }], created_at, likes (uids), comments [{ id, uid, text, reply_uid, created_at }],
// kind, topic_id }); its categories are the app's topics (data.topics).
'use strict';

module.exports = function ({ tp, store, data, gn, ok, fail, gnUser }) {
  store.attachments = store.attachments || [];
  store.reports = store.reports || [];
  const PAGE = 20;

  const userOf = (uid) => store.users.find((u) => u.uid === uid) || { uid: uid, nickname: '', avatar: '' };
  const author = (uid) => ({ nickname: userOf(uid).nickname, avatar: userOf(uid).avatar });
  // feeds.js's one counter of post, comment and attachment ids.
  const newId = () => tp.newId();

  // The topic as ui.topic.adapter.TopicInfo reads it.
  function topicInfo(f, me) {
    return {
      id: Number(f.id), uid: Number(f.uid), user: author(f.uid), time: f.created_at, content: f.text,
      loves: f.likes.length, comments: f.comments.length, praised: !!me && f.likes.indexOf(me.uid) >= 0,
      pics: f.attachments.map((a) => a.file),
    };
  }

  function commentInfo(c) {
    return { id: Number(c.id), uid: Number(c.uid), user: author(c.uid), content: c.text, time: c.created_at,
      re_nickname: c.reply_uid ? userOf(c.reply_uid).nickname : '' };
  }

  function withPost(handler) {
    return (p) => {
      const me = gnUser(p);
      if (!me) return fail(401, '请重新登录');
      const f = store.feeds.find((x) => x.id === String(p.topic_id));
      return f ? handler(p, me, f) : fail(404, '话题不存在');
    };
  }

  gn.topic_detail = withPost((p, me, f) => ok(topicInfo(f, me)));

  // In time order, offset counts the comments already sent.
  gn.topic_comments = withPost((p, me, f) => {
    const r = tp.page(f.comments, p.offset, PAGE);
    return ok({ results: r.results.map(commentInfo), offset: r.offset });
  });

  // re_id: the comment replied to, 0 for none.
  gn.comment_topic = withPost((p, me, f) => {
    if (!p.content) return fail(1, '评论不能为空');
    const reply = f.comments.find((c) => c.id === String(p.re_id));
    const c = { id: newId(), uid: me.uid, text: p.content, reply_uid: reply ? reply.uid : '', created_at: tp.now() };
    f.comments.push(c);
    return ok(commentInfo(c));
  });

  gn.praise_topic = withPost((p, me, f) => {
    if (f.likes.indexOf(me.uid) < 0) f.likes.push(me.uid);
    return ok({ loves: f.likes.length });
  });

  gn.delete_topic = withPost((p, me, f) => {
    if (f.uid !== me.uid) return fail(403, '只能删除自己的话题');
    store.feeds.splice(store.feeds.indexOf(f), 1);
    return ok();
  });

  // A topic's report sends topic_id and data={"reason"}; the other GN reports send type and target_id, and go on to
  // the module that answers them, if any.
  const otherReport = gn.report;
  gn.report = (p, req) => {
    const topic = p.topic_id !== undefined;
    if (!topic && otherReport) return otherReport(p, req);
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    let reason = '';
    try { reason = JSON.parse(p.data || '{}').reason || ''; } catch (e) { return fail(1, 'bad data'); }
    if (topic && !store.feeds.some((f) => f.id === String(p.topic_id))) return fail(404, '话题不存在');
    if (!topic && !p.target_id) return fail(1, '参数错误');
    store.reports.push({ uid: me.uid, type: topic ? 'feed' : p.type, target_id: String(topic ? p.topic_id : p.target_id), reason: reason,
      created_at: tp.now() });
    return ok();
  };

  // type=new: newest first; otherwise (hot) the most liked and commented first.
  gn.topic_hot = (p) => {
    const me = gnUser(p);
    const heat = (f) => f.likes.length + f.comments.length;
    const feeds = store.feeds.slice().reverse();
    if (p.type !== 'new') feeds.sort((a, b) => heat(b) - heat(a));
    const r = tp.page(feeds, p.offset, PAGE);
    return ok({ results: r.results.map((f) => topicInfo(f, me)), offset: r.offset });
  };

  gn.topic_cate = () => ok(data.topics.map((t) => tp.topicJSON(t)));

  gn.my_topics = (p) => {
    const me = gnUser(p);
    if (!me) return fail(401, '请重新登录');
    const r = tp.page(store.feeds.filter((f) => f.uid === me.uid).reverse(), p.offset, PAGE);
    return ok({ results: r.results.map((f) => topicInfo(f, me)), offset: r.offset });
  };
};
