// Chat: a user's simple info, which the chat reads for a message's sender. Attachments, block and report
// are feeds.js's and people.js's.
'use strict';

module.exports = function ({ tp, store }) {
  const userOf = (id) => store.users.find((u) => u.uid === String(id));

  tp.routes.push(
    ['GET', /^\/v1\/users\/(\d+)\/simple_info$/, false, (p, me, m) => {
      const u = userOf(m[1]);
      return u ? [200, tp.publicUser(u)] : tp.err(404, 1005, 'user_not_exist', '用户不存在');
    }],
  );
};
