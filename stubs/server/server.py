#!/usr/bin/env python3
# Stand-in for the newsstand's REST backend (/api/v1/) and for its deploy host (/deploy/), which
# can't be had here. It serves one small newspaper from the JSON files in data/ and computes every
# answer from them: newsstand, archive, search, sections, article index, enrichments, keywords,
# login/logout, cookies, device status, menu, conf/service, the issue descriptor (timone) and,
# on request, each issue's sqlite.db, one-page PDFs and plain PNG covers, thumbnails and images.
# The purchase check stays in force: only the free issues may be read, and purchases and restores
# are always refused (a store receipt can't be verified here).
# Python 3 standard library only. Start: python3 stubs/server/server.py [port]  (default 8089)
import hashlib, json, os, re, secrets, sqlite3, struct, sys, tempfile, threading, zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


NP, ISSUES, USERS = load('newspaper.json'), load('issues.json'), load('users.json')
MENU, SERVICES, NEWS = load('menu.json'), load('services.json'), load('news.json')
EDITIONS = {e['code']: e for e in NP['editions']}
MESI = ['gennaio', 'febbraio', 'marzo', 'aprile', 'maggio', 'giugno', 'luglio', 'agosto',
        'settembre', 'ottobre', 'novembre', 'dicembre']
PAGE_W, PAGE_H = 595.0, 842.0
TYPE_TEXT, TYPE_HEADLINE, TYPE_SUBHEADING, TYPE_SUBHEAD = 1, 2, 3, 4

# Every article gets a stable id from its place in the data, and so does each day's edition
# (an edition's issue): its id is its place in DAY_EDITIONS, from 1.
ARTICLES = []  # dicts: id, edition, issue, page, section, headline, subheading, text, ...
DAY_EDITIONS = []  # (edition code, issue date)
_next_id = 1001
for _ed in NP['editions']:
    for _date in sorted(ISSUES.get(_ed['code'], {})):
        DAY_EDITIONS.append((_ed['code'], _date))
        for _pno, _page in enumerate(ISSUES[_ed['code']][_date], 1):
            for _art in _page['articles']:
                ARTICLES.append(dict(_art, id=_next_id, edition=_ed['code'], issue=_date,
                                     page=_pno, section=_page['section']))
                _next_id += 1

LOCK = threading.Lock()
TOKENS = {}                                                    # token -> user
KEYWORDS = {str(u['id']): list(u.get('keywords', [])) for u in USERS}
CACHE = {}                                                     # deploy path -> (type, bytes)


def issue_dates(ed):
    return sorted(ISSUES.get(ed, {}), reverse=True)


def is_free(ed, date):
    return ed in EDITIONS and date in EDITIONS[ed]['free']


def version(date):
    return date + '0600'


def folder(ed, date):
    return '%s/%s/%s/' % (NP['code'], date, ed)


def describe(date):
    return '%d %s %s' % (int(date[6:]), MESI[int(date[4:6]) - 1], date[:4])


def find_date(text):
    """Issue code (yyyyMMdd) from a path value such as 20261215, 2026-12-15 or 2026-12-15 06:00."""
    digits = re.sub(r'\D', '', text or '')[:8]
    return digits if len(digits) == 8 else None


def article_pages(ed, date):
    return [[a for a in ARTICLES if a['edition'] == ed and a['issue'] == date and a['page'] == p]
            for p in range(1, len(ISSUES[ed][date]) + 1)]


# ---------------------------------------------------------------- JSON pieces

def issue_json(ed, date, position):
    f = folder(ed, date) + 'cover/'
    return {'issue': date, 'issue_description': describe(date),
            'issue_details': EDITIONS[ed]['description'], 'version': version(date),
            'cover_low': f + 'low.png', 'cover_low_2x': f + 'low_2x.png',
            'cover_high': f + 'high.png', 'cover_high_2x': f + 'high_2x.png',
            'cover_width': 600.0, 'cover_height': 848.0,
            'dttm': '%s-%s-%s 06:00:00' % (date[:4], date[4:6], date[6:]), 'position': position,
            'reference_dttm': '%s-%s-%s' % (date[:4], date[4:6], date[6:])}


def newsstand_item(pick):
    """pick(edition code) -> issue dates to list; editions left without issues are dropped."""
    editions = []
    for e in NP['editions']:
        dates = pick(e['code'])
        if dates:
            editions.append({'newspaper': NP['code'], 'newspaper_description': NP['description'],
                             'edition_category': e['category'], 'edition': e['code'],
                             'edition_description': e['description'], 'order': e['order'],
                             'issues': [issue_json(e['code'], d, i) for i, d in enumerate(dates)]})
    return {'newsstand_id': NP['newsstand_id'], 'name': NP['description'], 'type_id': NP['type_id'],
            'type_name': NP['type_name'], 'promo': '', 'promo_bottom': '', 'show_feed': 1,
            'editions': editions}


def envelope(data=None, code='OK', msg='', status='OK', **top):
    body = {'status': status, 'result': {'code': code, 'msg': msg, 'message': msg, 'data': data}}
    body.update(top)
    return body


def ko(code, msg=None, data=None, **top):
    return envelope(data, code, msg or code, 'KO', **top)


def paywall(ed, date):
    """The store product of a single copy is the issue's own: the edition's sku and the date."""
    allowed = is_free(ed, date)
    return {'user_message': {}, 'error': '' if allowed else 'AUTH_FOR_ISSUE_KO_NO_AUTH',
            'paywall': {'allowed': allowed, 'multimedia_allowed': allowed,
                        'sku': '%s.%s' % (EDITIONS[ed]['sku'], date), 'store_url': ''}}


def marked(text, terms, tag, strict):
    out = text
    for t in sorted(terms, key=len, reverse=True):
        pattern = r'(?i)(?<![\w<>/])(%s%s)' % (re.escape(t), r'(?!\w)' if strict else r'\w*')
        out = re.sub(pattern, r'<%s>\1</%s>' % (tag, tag), out)
    return out


def matches(text, term, strict):
    pattern = r'(?i)(?<!\w)%s' % re.escape(term) + (r'(?!\w)' if strict else '')
    return re.search(pattern, text) is not None


def search_items(arts, words, strict, any_word, tag, base):
    terms = [w for w in re.split(r'[\s|]+', words) if w] if not any_word else words
    found = []
    for a in arts:
        blob = ' '.join([a['headline'], a['subheading'], a['text']])
        hits = [t for t in terms if matches(blob, t, strict)]
        if hits and (any_word or len(hits) == len(terms)):
            found.append((a, hits))
    found.sort(key=lambda x: (x[0]['issue'], -x[0]['page'], -x[0]['id']), reverse=True)
    items = []
    for a, hits in found:
        item = {'id': str(a['id']), 'newspaper': NP['code'], 'edition': a['edition'],
                'issue': a['issue'], 'date': '%s-%s-%s' % (a['issue'][:4], a['issue'][4:6], a['issue'][6:]),
                'page': a['page'], 'headline': a['headline'], 'text': a['text'],
                'image': base + '/deploy/' + folder(a['edition'], a['issue']) + 'images/%d_1.png' % a['id']
                if a['images'] else None}
        if tag:
            hl = {}
            if any(matches(a['headline'], t, strict) for t in hits):
                hl['headline'] = [marked(a['headline'], hits, tag, strict)]
            if any(matches(a['text'], t, strict) for t in hits):
                hl['text'] = [marked(a['text'], hits, tag, strict)]
            item['highlight'] = hl
        items.append(item)
    return items


def enrichments(ed, date, base):
    out = []
    for pno, page in enumerate(ISSUES[ed][date], 1):
        lst = []
        for k, en in enumerate(page.get('enrichments', [])):
            e = {'type_id': en['type_id'], 'x': 0.56, 'y': 0.925 - 0.045 * k, 'width': 0.38, 'height': 0.04}
            if en['type_id'] == 1:
                e['images'] = [base + '/deploy/' + folder(ed, date) + 'gallery/%d_%d.png' % (pno, i)
                               for i in range(1, en['images'] + 1)]
            else:
                e['url'] = base + '/deploy/' + en['url']
            lst.append(e)
        if lst:
            out.append({'page': pno, 'enrichments': lst})
    return out


def timone(ed, date):
    e, vf = EDITIONS[ed], folder(ed, date) + version(date) + '/'
    return {'newspaper': {'code': NP['code'], 'description': NP['description']},
            'edition': {'id': DAY_EDITIONS.index((ed, date)) + 1, 'code': ed, 'description': e['description']},
            'issue': {'code': date, 'description': describe(date)},
            'version': version(date), 'sqLite': vf + 'sqlite.db',
            'cover': {k: issue_json(ed, date, 0)[k] for k in ('cover_low', 'cover_low_2x', 'cover_high', 'cover_high_2x')},
            'pages': [{'page': p, 'section_description': pg['section'], 'width': PAGE_W, 'height': PAGE_H,
                       'secret': hashlib.md5(('%s%s%d' % (ed, date, p)).encode()).hexdigest(),
                       'pdf': vf + 'pdf/%d.pdf' % p, 'thumbnail': vf + 'thumb/%d.png' % p}
                      for p, pg in enumerate(ISSUES[ed][date], 1)]}


def services(base):
    fill = lambda s: s.replace('{deploy}', base + '/deploy/').replace('{api}', base + '/api/v1/')
    out = [{'key': k, 'url': fill(v)} for k, v in SERVICES['urls'].items()]
    return out + [{'key': k, 'value': fill(v)} for k, v in SERVICES['values'].items()]


def news_feed(base):
    items = []
    for n in NEWS:
        d = datetime.strptime(n['date'], '%Y-%m-%d %H:%M')
        items.append({'title': n['title'], 'lastBuildDate': d.strftime('%a, %d %b %Y %H:%M:00 +0000'),
                      'link': base + '/deploy/pages/%s.html' % n['page'],
                      'enclosure': {'@attributes': {'url': base + '/deploy/news/%s.png' % n['page'],
                                                    'type': 'image/png'}}})
    return envelope({'channel': {'item': items}})


# ---------------------------------------------------------------- files for the deploy host

def colour(key):
    h = hashlib.md5(key.encode()).digest()
    return tuple(60 + b % 150 for b in h[:3])


def png(w, h, rgb):
    row = b'\x00' + bytes(rgb) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 6)) + chunk(b'IEND', b''))


def layout(arts, page):
    """Boxes (kind, article, x, y, w, h) as fractions of the page, origin at the top left."""
    boxes, top, bottom = [], 0.10, 0.90
    bh = (bottom - top) / max(1, len(arts))
    for i, a in enumerate(arts):
        y0 = top + i * bh
        boxes.append(('headline', a, 0.06, y0 + 0.01, 0.88, 0.05))
        boxes.append(('subheading', a, 0.06, y0 + 0.065, 0.88, 0.035))
        tw = 0.52 if a['images'] else 0.88
        boxes.append(('text', a, 0.06, y0 + 0.11, tw, bh - 0.17))
        if a['images']:
            boxes.append(('image', a, 0.62, y0 + 0.11, 0.32, min(bh - 0.17, 0.2)))
        boxes.append(('signature', a, 0.06, y0 + bh - 0.055, 0.5, 0.03))
    if page.get('jump'):
        boxes.append(('jump', None, 0.06, 0.925, 0.40, 0.04))
    for k, en in enumerate(page.get('enrichments', [])):
        boxes.append(('enrichment', en, 0.56, 0.925 - 0.045 * k, 0.38, 0.04))
    return boxes


def pdf_text(s):
    b = s.encode('cp1252', 'replace')
    return '(' + b.replace(b'\\', b'\\\\').replace(b'(', b'\\(').replace(b')', b'\\)').decode('latin-1') + ')'


def wrap(text, width_pt, size):
    per_line, lines, cur = max(8, int(width_pt / (size * 0.5))), [], ''
    for w in text.split():
        if cur and len(cur) + 1 + len(w) > per_line:
            lines.append(cur)
            cur = w
        else:
            cur = (cur + ' ' + w).strip()
    return lines + [cur] if cur else lines


def page_pdf(ed, date, pno):
    page, arts = ISSUES[ed][date][pno - 1], article_pages(ed, date)[pno - 1]
    ops = ['%.2f %.2f %.2f rg 0 %.1f %.1f %.1f re f' % (tuple(c / 255 for c in colour(ed + date))
                                                      + (PAGE_H * 0.93, PAGE_W, PAGE_H * 0.07))]
    mast = '%s \u00b7 %s \u00b7 %s \u00b7 Pagina %d \u00b7 %s' % (
        NP['description'].upper(), EDITIONS[ed]['description'], describe(date), pno, page['section'])
    ops.append('1 1 1 rg BT /F2 10 Tf 36 %.1f Td %s Tj ET 0 0 0 rg' % (PAGE_H * 0.955, pdf_text(mast)))
    fonts = {'headline': ('F2', 16), 'subheading': ('F3', 11), 'text': ('F1', 10), 'signature': ('F3', 9),
             'jump': ('F2', 10), 'enrichment': ('F2', 10)}
    for kind, a, x, y, w, h in layout(arts, page):
        px, py, pw, ph = x * PAGE_W, PAGE_H * (1 - y), w * PAGE_W, h * PAGE_H
        if kind == 'image':
            ops.append('%.2f %.2f %.2f rg %.1f %.1f %.1f %.1f re f 0 0 0 rg' % (
                tuple(c / 255 for c in colour('img%d' % a['id'])) + (px, py - ph, pw, ph)))
            continue
        text = {'headline': lambda: a['headline'], 'subheading': lambda: a['subheading'],
                'text': lambda: a['text'], 'signature': lambda: a['signature'],
                'jump': lambda: 'Segue a pagina %d' % page['jump'],
                'enrichment': lambda: 'Galleria fotografica' if a['type_id'] == 1 else 'Approfondimento online'}[kind]()
        font, size = fonts[kind]
        lines = wrap(text, pw, size)[:max(1, int(ph / (size * 1.2)))]
        ops.append('BT /%s %d Tf %.1f TL %.1f %.1f Td %s ET' % (
            font, size, size * 1.2, px, py - size, ' T* '.join(pdf_text(l) + ' Tj' for l in lines)))
    stream = zlib.compress('\n'.join(ops).encode('latin-1'))
    objs = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
            '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %d %d] /Contents 4 0 R /Resources << /Font '
            '<< /F1 5 0 R /F2 6 0 R /F3 7 0 R >> >> >>' % (PAGE_W, PAGE_H), None]
    for base_font in ('Helvetica', 'Helvetica-Bold', 'Helvetica-Oblique'):
        objs.append('<< /Type /Font /Subtype /Type1 /BaseFont /%s /Encoding /WinAnsiEncoding >>' % base_font)
    out, offsets = bytearray(b'%PDF-1.4\n%\xe2\xe3\xcf\xd3\n'), []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        if o is None:
            out += b'%d 0 obj\n<< /Length %d /Filter /FlateDecode >>\nstream\n' % (i, len(stream)) + stream + b'\nendstream\nendobj\n'
        else:
            out += ('%d 0 obj\n%s\nendobj\n' % (i, o)).encode('latin-1')
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)).encode()
    out += b''.join(b'%010d 00000 n \n' % off for off in offsets)
    out += ('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode()
    return bytes(out)


def issue_sqlite(ed, date):
    fd, path = tempfile.mkstemp(suffix='.db')
    os.close(fd)
    db = sqlite3.connect(path)
    geo = 'id INTEGER PRIMARY KEY, element_id INTEGER, page INTEGER, x REAL, y REAL, width REAL, height REAL, priority INTEGER'
    db.executescript('''
        CREATE TABLE element_type (id INTEGER PRIMARY KEY, name TEXT);
        CREATE TABLE element (id INTEGER PRIMARY KEY, article_id INTEGER, content TEXT, priority INTEGER, type_id INTEGER);
        CREATE TABLE signature (id INTEGER PRIMARY KEY, article_id INTEGER, content TEXT, priority INTEGER);
        CREATE TABLE image (id INTEGER PRIMARY KEY, article_id INTEGER, path TEXT, caption TEXT, priority INTEGER);
        CREATE TABLE geometry_element (%s); CREATE TABLE geometry_image (%s); CREATE TABLE geometry_signature (%s);
        CREATE TABLE jump (id INTEGER PRIMARY KEY, page INTEGER, to_page INTEGER, x REAL, y REAL, width REAL, height REAL);
        CREATE VIRTUAL TABLE article_fts USING fts4(article_id, headline, subhead, subheading, text, signature, page);
    ''' % (geo, geo, geo))
    db.executemany('INSERT INTO element_type VALUES (?, ?)',
                   [(TYPE_TEXT, 'text'), (TYPE_HEADLINE, 'headline'), (TYPE_SUBHEADING, 'subheading'), (TYPE_SUBHEAD, 'subhead')])
    gid = 0
    types = {'headline': TYPE_HEADLINE, 'subheading': TYPE_SUBHEADING, 'text': TYPE_TEXT}
    for pno, arts in enumerate(article_pages(ed, date), 1):
        page = ISSUES[ed][date][pno - 1]
        for a in arts:
            for kind, t in types.items():
                db.execute('INSERT INTO element VALUES (?, ?, ?, ?, ?)', (a['id'] * 10 + t, a['id'], a[kind], t, t))
            db.execute('INSERT INTO signature VALUES (?, ?, ?, 1)', (a['id'], a['id'], a['signature']))
            for k, cap in enumerate(a['images'], 1):
                db.execute('INSERT INTO image VALUES (?, ?, ?, ?, ?)', (a['id'] * 10 + k, a['id'], 'images/%d_%d.png' % (a['id'], k), cap, k))
            db.execute('INSERT INTO article_fts VALUES (?, ?, ?, ?, ?, ?, ?)',
                       (a['id'], a['headline'], a.get('subhead', ''), a['subheading'], a['text'], a['signature'], pno))
        for kind, a, x, y, w, h in layout(arts, page):
            gid += 1
            if kind in types:
                db.execute('INSERT INTO geometry_element VALUES (?, ?, ?, ?, ?, ?, ?, 1)', (gid, a['id'] * 10 + types[kind], pno, x, y, w, h))
            elif kind == 'image':
                db.execute('INSERT INTO geometry_image VALUES (?, ?, ?, ?, ?, ?, ?, 1)', (gid, a['id'] * 10 + 1, pno, x, y, w, h))
            elif kind == 'signature':
                db.execute('INSERT INTO geometry_signature VALUES (?, ?, ?, ?, ?, ?, ?, 1)', (gid, a['id'], pno, x, y, w, h))
            elif kind == 'jump':
                db.execute('INSERT INTO jump VALUES (?, ?, ?, ?, ?, ?, ?)', (gid, pno, page['jump'], x, y, w, h))
    db.commit()
    db.close()
    with open(path, 'rb') as f:
        data = f.read()
    os.remove(path)
    return data


def page_html(title, extra=''):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>'
            '<h1>%s</h1><p>%s</p>%s</body></html>' % (title, title, NP['description'], extra)).encode('utf-8')


def deploy_file(path):
    """(content type, bytes) for a path under /deploy/, or an int HTTP status."""
    m = re.fullmatch(r'pages/([\w-]+)\.html', path)
    if m:
        titles = dict(SERVICES['pages'], **{n['page']: n['title'] for n in NEWS})
        # The redeem page ends on the address that closes the app's redeem dialog.
        extra = '<p><a href="dsh://get.redeem.close/">Chiudi</a></p>' if m.group(1) == 'riscatta' else ''
        return ('text/html; charset=utf-8', page_html(titles[m.group(1)], extra)) if m.group(1) in titles else 404
    m = re.fullmatch(r'news/([\w-]+)\.png', path)
    if m:
        return ('image/png', png(640, 360, colour(m.group(1)))) if any(n['page'] == m.group(1) for n in NEWS) else 404
    m = re.fullmatch(r'([^/]+)/(\d{8})/([^/]+)/(.+)', path)
    if not m or m.group(1) != NP['code'] or m.group(2) not in ISSUES.get(m.group(3), {}):
        return 404
    date, ed, rest = m.group(2), m.group(3), m.group(4)
    sizes = {'low': (300, 424), 'low_2x': (600, 848), 'high': (600, 848), 'high_2x': (1200, 1696)}
    m = re.fullmatch(r'cover/(\w+)\.png', rest)
    if m and m.group(1) in sizes:
        return 'image/png', png(*sizes[m.group(1)], colour(ed + date))
    if not is_free(ed, date):
        return 403                                   # the issue's content needs a purchase
    m = re.fullmatch(r'images/(\d+)_(\d+)\.png', rest)
    if m and any(a['id'] == int(m.group(1)) and a['edition'] == ed and a['issue'] == date
                 and int(m.group(2)) <= len(a['images']) for a in ARTICLES):
        return 'image/png', png(480, 320, colour('img' + m.group(1)))
    m = re.fullmatch(r'gallery/(\d+)_(\d+)\.png', rest)
    if m:
        return 'image/png', png(800, 600, colour(ed + date + rest))
    m = re.fullmatch(r'(\d+)/(sqlite\.db|pdf/(\d+)\.pdf|thumb/(\d+)\.png)', rest)
    if not m or m.group(1) != version(date):
        return 404
    n = int(m.group(3) or m.group(4) or 0)
    if m.group(2) == 'sqlite.db':
        return 'application/x-sqlite3', issue_sqlite(ed, date)
    if not 1 <= n <= len(ISSUES[ed][date]):
        return 404
    if m.group(3):
        return 'application/pdf', page_pdf(ed, date, n)
    return 'image/png', png(120, 170, colour(ed + date + str(n)))


# ---------------------------------------------------------------- REST API

def api(method, path, q, form, token, base):
    """Returns (HTTP status, JSON body)."""
    user = TOKENS.get(token)
    seg = [unquote(s) for s in path.split('/') if s]
    key = '/'.join(seg)
    if method == 'GET' and key == 'newsstand':
        return 200, envelope(None, newsstand=[newsstand_item(lambda e: issue_dates(e)[:3])],
                             last_inserts=[newsstand_item(lambda e: issue_dates(e)[:1])])
    if method == 'GET' and re.fullmatch(r'newspaper/[^/]+/archive', key):
        if seg[1] != NP['code']:
            return 404, ko('NEWSPAPER_NOT_FOUND', archive=[])
        y, mth = q.get('anno', ''), q.get('mese', '')
        pick = lambda e: [d for d in issue_dates(e) if (not y or d[:4] == y) and (not mth or int(d[4:6]) == int(mth))]
        return 200, envelope(None, archive=[newsstand_item(pick)])
    m = re.fullmatch(r'newspaper/([^/]+)/edition/([^/]+)/(archive_index|search|section)', key)
    if m and method == 'GET':
        if m.group(1) != NP['code'] or m.group(2) not in EDITIONS:
            return 404, ko('EDITION_NOT_FOUND')
        ed = m.group(2)
        if m.group(3) == 'archive_index':
            years = {}
            for d in issue_dates(ed):
                if d[4:6] not in years.setdefault(d[:4], []):
                    years[d[:4]].append(d[4:6])
            return 200, envelope({'years': years})
        if m.group(3) == 'section':
            used = {p['section'] for pages in ISSUES[ed].values() for p in pages}
            return 200, envelope({'sections': [s for s in NP['sections'] if s in used]})
        strict = q.get('strict', 'true') != 'false'
        tag = re.sub(r'\W', '', q.get('highlight', ''))
        arts = [a for a in ARTICLES if a['edition'] == ed]
        if q.get('user_id'):
            issue = find_date(q.get('issue'))
            kws = KEYWORDS.get(q['user_id'])
            if kws is None or not issue:
                return 200, ko('MISSING_PARAM', data={'items': [], 'total_articles': 0})
            items = search_items([a for a in arts if a['issue'] == issue], kws, strict, True, tag, base)
        else:
            if not q.get('words', '').strip():
                return 200, ko('MISSING_PARAM', data={'items': [], 'total_articles': 0})
            lo, hi = find_date(q.get('from')) or '00000000', find_date(q.get('to')) or '99999999'
            sec = q.get('section', '').strip().lower()
            arts = [a for a in arts if lo <= a['issue'] <= hi and (not sec or a['section'].lower() == sec)]
            items = search_items(arts, q['words'], strict, False, tag, base)
        start, rows = int(q.get('start') or 0), int(q.get('rows') or 20)
        return 200, envelope({'items': items[start:start + rows], 'total_articles': len(items)})
    m = re.fullmatch(r'edition/([^/]+)/articles', key)
    if m and method == 'GET':
        if not m.group(1).isdigit() or not 1 <= int(m.group(1)) <= len(DAY_EDITIONS):
            return 404, ko('EDITION_NOT_FOUND', articles=[])
        ed, issue = DAY_EDITIONS[int(m.group(1)) - 1]
        out = []
        for a in ARTICLES:
            if a['edition'] == ed and a['issue'] == issue:
                out += [{'type_id': str(TYPE_HEADLINE), 'content': a['headline'], 'section': a['section'], 'page': str(a['page'])},
                        {'type_id': str(TYPE_SUBHEADING), 'content': a['subheading'], 'section': a['section'], 'page': str(a['page'])}]
        return 200, envelope(None, articles=out)
    m = (re.fullmatch(r'newspaper/([^/]+)/edition/([^/]+)/issue/([^/]+)/issue_date/([^/]+)/(timone)', key)
         or re.fullmatch(r'newspaper/([^/]+)/edition/([^/]+)/issue/([^/]+)/version/([^/]+)/page/-/(enrichment)', key)
         or re.fullmatch(r'auth/newspaper/([^/]+)/edition/([^/]+)/issue/([^/]+)()()', key))
    if m and method == 'GET':
        ed, what, date = m.group(2), m.group(5), find_date(m.group(3))
        if m.group(1) != NP['code'] or date not in ISSUES.get(ed, {}):
            return 404, ko('ISSUE_NOT_FOUND')
        if what == '':                                                   # auth/...
            if is_free(ed, date):
                return 200, envelope(paywall(ed, date), 'AUTH_FOR_ISSUE_OK')
            return 200, ko('AUTH_FOR_ISSUE_KO_NO_AUTH', data=paywall(ed, date))
        if not is_free(ed, date):
            return 200, ko('AUTH_FOR_ISSUE_KO_NO_AUTH')
        if what == 'enrichment':
            return 200, envelope(None, enrichments=enrichments(ed, date, base))
        return 200, envelope(None, timone=timone(ed, date))
    m = re.fullmatch(r'keyword/user/([^/]+)', key)
    if m and method in ('GET', 'DELETE'):
        with LOCK:
            if m.group(1) not in KEYWORDS:
                return 200, ko('USER_NOT_FOUND', data={'keywords': None})
            if method == 'DELETE':
                KEYWORDS[m.group(1)] = []
            return 200, envelope({'keywords': [{'keyword': k} for k in KEYWORDS[m.group(1)]]})
    if method == 'POST' and key == 'keyword':
        with LOCK:
            if form.get('user_id') not in KEYWORDS:
                return 200, ko('USER_NOT_FOUND')
            KEYWORDS[form['user_id']] = [k.strip() for k in form.get('keywords', '').split('|') if k.strip()]
            return 200, envelope({'keywords': [{'keyword': k} for k in KEYWORDS[form['user_id']]]})
    if method == 'POST' and key == 'authenticate':
        if not form.get('username') or not form.get('password'):
            return 200, ko('MISSING_PARAM')
        u = next((u for u in USERS if u['username'] == form['username'] and u['password'] == form['password']), None)
        if not u:
            return 200, ko('AUTHENTICATE_ATHESIS_KO_NO_LOGIN', 'Nome utente o password errati')
        new = secrets.token_hex(16)
        with LOCK:
            TOKENS[new] = u
        return 200, envelope({'token': new, 'username': u['username'], 'user_id': u['id'], 'email': u['email'],
                              'display_message': u['display_message'], 'name': u['name']}, 'AUTHENTICATE_OK')
    if method == 'POST' and key == 'logout':
        with LOCK:
            TOKENS.pop(token, None)
        return 200, envelope(None, 'LOGOUT_OK')
    if method == 'GET' and key == 'get_cookies':
        cookies = {'vv_consent': '1'}
        if user:
            cookies.update(vv_session=token, vv_user=user['username'])
        return 200, envelope(cookies)
    if method == 'GET' and key == 'device_status':
        if token and not user:
            return 401, ko('INVALID_AUTH_TOKEN')
        return 200, envelope({'display_message': user['display_message'] if user else ''})
    if method == 'GET' and key == 'menu':
        groups = [{'items': [dict({k: v for k, v in i.items() if k != 'logged'}, visibility=1, visibility_name='all')
                             for i in g['items'] if user or not i.get('logged')]} for g in MENU]
        return 200, envelope(None, menu=[g for g in groups if g['items']])
    m = re.fullmatch(r'conf/service(?:/([^/]+))?', key)
    if m and method == 'GET':
        entries = services(base)
        if m.group(1):
            entries = [e for e in entries if e['key'] == m.group(1)]
            if not entries:
                return 200, ko('SERVICE_NOT_FOUND', data=[])
        return 200, envelope(entries)
    if method == 'GET' and key == 'news_feed':
        return 200, news_feed(base)
    if method == 'POST' and key == 'remote_log':
        sys.stderr.write('remote_log %s %s\n' % (json.dumps(q), json.dumps(form)))
        return 200, envelope(None)
    if method == 'POST' and key == 'device/buy':
        return 200, ko('GOOGLE_PAYMENT_KO_GENERIC', 'Impossibile verificare la ricevuta dello store')
    return 404, ko('NOT_FOUND')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self, method):
        url = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        form = {}
        if 'x-www-form-urlencoded' in (self.headers.get('Content-Type') or ''):
            form = {k: v[-1] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}
        auth = self.headers.get('Authorization') or ''
        token = auth[7:].strip() if auth.startswith('Bearer ') else auth.strip()
        base = 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        if url.path.startswith('/api/v1/'):
            try:
                status, obj = api(method, url.path[len('/api/v1/'):], q, form, token, base)
            except (ValueError, KeyError) as e:
                status, obj = 400, ko('MISSING_PARAM', str(e))
            return self.send(status, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode('utf-8'))
        if url.path.startswith('/deploy/') and method == 'GET':
            path = unquote(url.path[len('/deploy/'):])
            with LOCK:
                hit = CACHE.get(path)
            if hit is None:
                hit = deploy_file(path)
                if not isinstance(hit, int):
                    with LOCK:
                        CACHE[path] = hit
            if isinstance(hit, int):
                return self.send(hit, 'text/plain', b'not available\n')
            return self.send(200, *hit)
        self.send(404, 'text/plain', b'not found\n')

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any('GET')

    def do_POST(self):
        self.handle_any('POST')

    def do_DELETE(self):
        self.handle_any('DELETE')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('serving on http://127.0.0.1:%d/api/v1/ and /deploy/' % port, flush=True)
    server.serve_forever()
