// The IM server: Bayeux (faye) at /faye, where an extension checks each client's access token,
// stores each private message with a mid and answers its publish with that mid, and applies the
// state acks (delivered to the sender on its channel) to the stored messages; and the HTTP
// endpoint that hands a user the messages not yet received. A private message to a recipient who
// has blocked its sender (store.blocks, people.js) is answered but neither stored nor delivered.
'use strict';
const faye = require('faye');

module.exports = function (store, server) {
  const bayeux = new faye.NodeAdapter({ mount: '/faye', timeout: 30 });
  const replies = new Map();

  // "speedtopic@<uid>__*<token>" names the IM user; the token must be the user's.
  function imUserOf(accessToken) {
    const m = String(accessToken || '').match(/^([^@]+@(\d+))__\*(.+)$/);
    return m && store.tokens[m[3]] === m[2] ? m[1] : null;
  }

  bayeux.addExtension({
    incoming(message, request, callback) {
      const imUser = imUserOf(message.ext && message.ext.access_token);
      if (!imUser) {
        message.error = '401::invalid access_token';
        return callback(message);
      }
      const target = message.channel.match(/^\/v1\/users\/([^/]+)\/messages$/);
      if (target && message.data && message.data.message) {
        const m = message.data.message;
        m.send_id = imUser;
        m.recv_id = target[1];
        m.type = message.data.message_type;
        m.time = Math.floor(Date.now() / 1000);
        replies.set(message.clientId + ':' + message.id, { time: m.time });
        const blocked = store.blocks.some((b) => b.uid === m.recv_id.split('@')[1] && b.user_id === imUser.split('@')[1]);
        if (m.type === 1 && blocked) {
          message.blocked = true;
        } else if (m.type === 1) {
          // a private message: stored with its mid until the recipient receives it
          m.mid = String(store.messages.length + 1);
          m.state = 2;
          m.deleted = false;
          store.messages.push(Object.assign({ fetched: false }, m));
          replies.set(message.clientId + ':' + message.id, { mid: m.mid, time: m.time });
        } else if (m.type === 3 && m.content) {
          // a state ack of the recipient (Recv 3, Read 4) for the sender's messages up to last_mid
          store.messages.forEach((s) => {
            if (s.send_id === m.recv_id && s.recv_id === imUser && Number(s.mid) <= Number(m.content.last_mid)) {
              s.state = Math.max(s.state, Number(m.content.last_state));
              s.fetched = true;
            }
          });
        }
      }
      callback(message);
    },
    outgoing(message, request, callback) {
      if (!message.channel.startsWith('/meta/')) {
        if ('successful' in message) {
          const key = message.clientId + ':' + message.id;
          if (replies.has(key)) {
            message.ext = { message: JSON.stringify(replies.get(key)) };
            replies.delete(key);
          }
        } else {
          if (message.blocked) return callback(null);
          // The publisher's ext holds its token: it is not handed on to subscribers.
          delete message.ext;
        }
      }
      callback(message);
    },
  });
  bayeux.attach(server);

  // GET /im/get_all_my_new_msg?uid=<imuid>&token=<base64 {"uid","psw"}>
  return function newMessages(params) {
    let token;
    try {
      // the app sends the base64 unescaped: a '+' arrives as a space
      token = JSON.parse(Buffer.from((params.token || '').replace(/ /g, '+'), 'base64').toString('utf8'));
    } catch (e) {
      return { status: 0 };
    }
    if (!token || imUserOf(token.uid + '__*' + token.psw) !== params.uid) return { status: 0 };
    const results = store.messages.filter((m) => m.recv_id === params.uid && !m.fetched);
    results.forEach((m) => { m.fetched = true; });
    return {
      status: 1,
      data: { results: results.map((m) => ({ mid: m.mid, send_id: m.send_id, recv_id: m.recv_id, content: m.content, type: m.type, state: m.state, deleted: m.deleted, time: m.time })) },
    };
  };
};
