// Stand-in server: one Node process, in memory, that does the work of the servers the app talks to.
// TP endpoints answer under /v1/ (tp.js); the IM under /faye and /im/ (im.js); GN endpoints by their bare names under /api/; data that no
// endpoint creates comes from data.json; GET /_store shows the store and POST /_data sets data.json values (for tests).
// Port: SPEEDTOPIC_PORT, default 8380 (the app's R.string.server_url points there).
'use strict';
const http = require('http');
const crypto = require('crypto');
const querystring = require('querystring');
const fs = require('fs');
const os = require('os');
const path = require('path');
const busboy = require('busboy');

const PORT = parseInt(process.env.SPEEDTOPIC_PORT || '8380', 10);
// The key the app's CryptoUtil encrypts the task_done field with.
const TASK_KEY = process.env.SPEEDTOPIC_TASK_KEY || 'YOUR_KEY';

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

const store = {
  tasks: [],
  users: [],
  tokens: {},
  feeds: [],
  messages: [],
};
const tp = require('./tp')(store, data);

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

// The GN envelope that models.BaseJson reads.
function ok(data) {
  return { code: 0, msg: 'ok', data: data === undefined ? {} : data };
}

function fail(code, msg) {
  return { code: code, msg: msg };
}

function decrypt(text, key) {
  const decipher = crypto.createDecipheriv('aes-128-ecb', crypto.createHash('md5').update(key).digest(), null);
  return Buffer.concat([decipher.update(Buffer.from(text, 'base64')), decipher.final()]).toString('utf8');
}

const gn = {
  task_done(p) {
    let task;
    try {
      task = JSON.parse(decrypt(p.task || '', TASK_KEY));
    } catch (e) {
      return fail(1, 'bad task');
    }
    store.tasks.push({
      ad_type: task.ad_type, ad_id: task.ad_id, ad_package_name: task.ad_package_name,
      amount: task.amount, uid: p.uid || '', time: Date.now(),
    });
    return ok();
  },
};

// The GN user: the uid and token that util.RequestParams' common parameters carry, checked like a TP token.
function gnUser(p) {
  return p.uid && store.tokens[p.token] === p.uid ? store.users.find((u) => u.uid === p.uid) : undefined;
}

// Route modules: each adds TP routes (tp.routes) and GN endpoints (gn) of one area.
const helpers = { tp, store, data, gn, ok, fail, gnUser };
['feeds', 'people', 'gnsettings', 'gntopic', 'gnvoice', 'gnpush', 'chat'].forEach((name) => require('./' + name)(helpers));

// Uploaded files are kept here and served back under /files/<name>, as are the files shipped in files/ (the carousel's).
const FILES = fs.mkdtempSync(path.join(os.tmpdir(), 'speedtopic-files-'));
const SHIPPED = path.join(__dirname, 'files');

function readBody(req, done) {
  if ((req.headers['content-type'] || '').startsWith('multipart/form-data')) {
    const fields = {};
    const saving = [];
    const bb = busboy({ headers: req.headers });
    bb.on('field', (name, value) => { fields[name] = value; });
    bb.on('file', (name, stream, info) => {
      const file = crypto.randomBytes(8).toString('hex') + path.extname(info.filename || '');
      fields[name] = { file: file, filename: info.filename, mimeType: info.mimeType };
      saving.push(new Promise((resolve) => stream.pipe(fs.createWriteStream(path.join(FILES, file))).on('finish', resolve)));
    });
    bb.on('close', () => Promise.all(saving).then(() => done(fields)));
    return req.pipe(bb);
  }
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const raw = Buffer.concat(chunks).toString('utf8');
    const type = req.headers['content-type'] || '';
    done(type.startsWith('application/x-www-form-urlencoded') ? querystring.parse(raw) : {});
  });
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  readBody(req, (body) => {
    const params = Object.assign({}, Object.fromEntries(url.searchParams), body);
    if (url.pathname === '/_store') return reply(res, 200, store);
    // POST /_data sets data.json values for this run, each field's value as JSON (e.g. maintenance=true).
    if (url.pathname === '/_data' && req.method === 'POST') {
      Object.keys(params).forEach((k) => { data[k] = JSON.parse(params[k]); });
      return reply(res, 200, {});
    }
    const file = url.pathname.match(/^\/files\/([\w-]+(\.\w+)?)$/);
    const dir = file && [FILES, SHIPPED].find((d) => fs.existsSync(path.join(d, file[1])));
    if (dir) return fs.createReadStream(path.join(dir, file[1])).pipe(res);
    if (url.pathname === '/im/get_all_my_new_msg') return reply(res, 200, newMessages(params));
    const answer = tp(req, url.pathname, params);
    if (answer) return reply(res, answer[0], answer[1]);
    const m = url.pathname.match(/^\/api\/([a-z_]+)$/);
    if (m && gn[m[1]]) return reply(res, 200, gn[m[1]](params, req));
    reply(res, 404, fail(404, 'not found'));
  });
});

const newMessages = require('./im')(store, server);

server.listen(PORT, () => console.log('stand-in server on port ' + PORT));
