#!/usr/bin/env python3
# stub_server.py -- a stand-in for the app's backend and outside services, for tests and local runs.
#
# One Python 3.11 program, standard library only, bound to 127.0.0.1 only. It replaces:
#   * the backend: POST /client/login, /client/reconnect, /client/heartbeat, GET /client/app-config,
#     GET /servers (accounts, JWT tokens, kicks, error codes, connection info);
#   * DoH resolvers: /dns-query (RFC 8484 wire GET/POST and the JSON API) from a hosts table;
#   * public-IP probes: GET / and GET /ip (plain-text IPv4);
#   * APK download: GET /download/<name>.apk (deterministic bytes);
#   * the SLS log service: POST /logstores/<store>/shards/lb (Content-MD5, LOG signature, protobuf);
#   * the merchant's Ken server: GET /account_domain.php (also served on the TLS port) and the
#     merchant site GET /site/<merchant>/ that Ken info points at;
#   * admin calls under /_stub/ to steer it (kick, disable, maintenance, min-version, reset, sls...).
# Accounts and everything else come from a plain data file (accounts.json beside this file).
#
#   python3 stub_server.py [--port N] [--tls-port M] [--data FILE] [--verbose]   (0 = free port)
#   python3 stub_server.py admin --url http://127.0.0.1:N kick alice@m1 [cooldown]
# When ready it prints one line: "STUB READY http=<port> https=<tlsport>". It runs until killed.
import argparse, base64, calendar, copy, hashlib, hmac, ipaddress, json, os, re, shutil, signal, ssl
import subprocess, sys, tempfile, threading, time, urllib.parse, urllib.request, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


# ---------------------------------------------------------------- small helpers
def b64url(data: bytes) -> str:
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def b64url_decode(text: str) -> bytes:
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def jwt_encode(claims: dict, secret: str) -> str:
    head = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}, separators=(",", ":")).encode())
    body = b64url(json.dumps(claims, separators=(",", ":")).encode())
    sig = hmac.new(secret.encode(), f"{head}.{body}".encode(), hashlib.sha256).digest()
    return f"{head}.{body}.{b64url(sig)}"


def jwt_decode(token: str, secret: str):
    """Returns (claims, None) or (None, error code)."""
    try:
        head, body, sig = token.split(".")
        want = hmac.new(secret.encode(), f"{head}.{body}".encode(), hashlib.sha256).digest()
        if not hmac.compare_digest(want, b64url_decode(sig)):
            return None, "INVALID_TOKEN"
        claims = json.loads(b64url_decode(body))
    except Exception:
        return None, "INVALID_TOKEN"
    if int(claims.get("exp", 0)) <= time.time():
        return None, "TOKEN_EXPIRED"
    return claims, None


def iso(ts: float) -> str:
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(ts))


def parse_iso(text):
    try:
        return calendar.timegm(time.strptime(text, "%Y-%m-%dT%H:%M:%SZ"))
    except Exception:
        return None


def apk_bytes(name: str, size: int) -> bytes:
    """Deterministic APK-looking bytes (zip local header magic, then a sha256 chain)."""
    out, block = bytearray(b"PK\x03\x04"), hashlib.sha256(name.encode()).digest()
    while len(out) < size:
        out += block
        block = hashlib.sha256(block).digest()
    return bytes(out[:size])


# ---------------------------------------------------------------- DNS wire format
QTYPES = {"A": 1, "NS": 2, "CNAME": 5, "MX": 15, "TXT": 16, "AAAA": 28, "HTTPS": 65}


def dns_read_name(msg: bytes, off: int):
    labels, jumped, end = [], False, None
    for _ in range(128):
        n = msg[off]
        if n == 0:
            return ".".join(labels), (end if jumped else off + 1)
        if n & 0xC0 == 0xC0:
            if not jumped:
                end = off + 2
            jumped, off = True, ((n & 0x3F) << 8) | msg[off + 1]
            continue
        labels.append(msg[off + 1:off + 1 + n].decode("ascii", "replace"))
        off += 1 + n
    raise ValueError("name loop")


def dns_parse_query(msg: bytes):
    if len(msg) < 12:
        raise ValueError("short DNS message")
    qid, flags, qd = int.from_bytes(msg[0:2], "big"), int.from_bytes(msg[2:4], "big"), int.from_bytes(msg[4:6], "big")
    if qd < 1:
        raise ValueError("no question")
    name, off = dns_read_name(msg, 12)
    qtype, qclass = int.from_bytes(msg[off:off + 2], "big"), int.from_bytes(msg[off + 2:off + 4], "big")
    return qid, flags, name, qtype, qclass


def dns_encode_name(name: str) -> bytes:
    out = b""
    for label in [p for p in name.split(".") if p]:
        raw = label.encode("ascii", "replace")[:63]
        out += bytes([len(raw)]) + raw
    return out + b"\x00"


def dns_build_response(qid, qflags, name, qtype, qclass, answers, nxdomain, ttl=300) -> bytes:
    flags = 0x8000 | (qflags & 0x0100) | 0x0080 | (3 if nxdomain else 0)
    head = b"".join(v.to_bytes(2, "big") for v in (qid, flags, 1, len(answers), 0, 0))
    body = dns_encode_name(name) + qtype.to_bytes(2, "big") + qclass.to_bytes(2, "big")
    for ip in answers:
        rdata = ipaddress.ip_address(ip).packed
        body += b"\xc0\x0c" + qtype.to_bytes(2, "big") + b"\x00\x01" + ttl.to_bytes(4, "big")
        body += len(rdata).to_bytes(2, "big") + rdata
    return head + body


# ---------------------------------------------------------------- protobuf (LogGroup) decoding
def pb_fields(buf: bytes):
    """Yields (field number, wire type, value) for a protobuf message."""
    i = 0

    def varint():
        nonlocal i
        shift = result = 0
        while True:
            b = buf[i]
            i += 1
            result |= (b & 0x7F) << shift
            if not b & 0x80:
                return result
            shift += 7
            if shift > 63:
                raise ValueError("varint too long")

    while i < len(buf):
        key = varint()
        num, wt = key >> 3, key & 7
        if wt == 0:
            val = varint()
        elif wt == 1:
            val, i = buf[i:i + 8], i + 8
        elif wt == 2:
            n = varint()
            if i + n > len(buf):
                raise ValueError("truncated field")
            val, i = buf[i:i + n], i + n
        elif wt == 5:
            val, i = buf[i:i + 4], i + 4
        else:
            raise ValueError(f"bad wire type {wt}")
        if num == 0:
            raise ValueError("field number 0")
        yield num, wt, val


def pb_pair(buf: bytes):  # Content{key=1, value=2} and LogTag{key=1, value=2}
    d = {1: "", 2: ""}
    for num, wt, val in pb_fields(buf):
        if wt == 2 and num in d:
            d[num] = val.decode("utf-8")
    return d[1], d[2]


def decode_log_group(buf: bytes) -> dict:
    """LogGroup{repeated Log logs=1; string topic=3; string source=4; repeated LogTag tags=6},
    Log{uint32 time=1; repeated Content contents=2}, Content{string key=1; string value=2}."""
    group = {"logs": [], "topic": "", "source": "", "tags": {}}
    for num, wt, val in pb_fields(buf):
        if num == 1 and wt == 2:
            log = {"time": 0, "contents": []}
            for n2, w2, v2 in pb_fields(val):
                if n2 == 1 and w2 == 0:
                    log["time"] = v2
                elif n2 == 2 and w2 == 2:
                    log["contents"].append(pb_pair(v2))
            group["logs"].append(log)
        elif num in (3, 4) and wt == 2:
            group["topic" if num == 3 else "source"] = val.decode("utf-8")
        elif num == 6 and wt == 2:
            k, v = pb_pair(val)
            group["tags"][k] = v
    return group


# ---------------------------------------------------------------- state
class ApiError(Exception):
    def __init__(self, status, code, message, cooldown=None):
        super().__init__(message)
        self.status, self.code, self.message, self.cooldown = status, code, message, cooldown


class State:
    def __init__(self, data_path):
        self.data_path, self.lock = data_path, threading.RLock()
        self.http_port = self.tls_port = 0
        self.reset()

    def reset(self):
        with self.lock:
            with open(self.data_path, encoding="utf-8") as f:
                self.data = json.load(f)
            self.accounts = {}
            for a in self.data.get("accounts", []):
                a = copy.deepcopy(a)
                self.accounts[f"{a['username']}@{a.get('merchant', '')}"] = a
            self.sessions = {}        # sid -> account id
            self.kicked = {}          # sid -> cooldown_until (epoch seconds)
            self.active_device = {}   # account id -> device id of the latest login
            self.login_failures = {}  # account id -> [failure times]
            self.sls_logs, self.requests = [], []
            self.fail_downloads = 0

    # -- lookups
    def merchant(self, name):
        return self.data.get("merchants", {}).get(name)

    def find_account(self, username, reseller):
        acc = self.accounts.get(f"{username}@{reseller}")
        if acc is None and not reseller:
            hits = [a for a in self.accounts.values() if a["username"] == username]
            acc = hits[0] if len(hits) == 1 else None
        return acc

    def account_by_id(self, ident):
        return self.accounts.get(ident)

    def account_id(self, acc):
        return f"{acc['username']}@{acc.get('merchant', '')}"

    def check_account_usable(self, acc):
        """Raises the error for a disabled/expired account or merchant."""
        m = self.merchant(acc.get("merchant", "")) or {}
        if m.get("disabled"):
            raise ApiError(403, "SERVICE_DISABLED", "merchant is disabled")
        if acc.get("disabled"):
            raise ApiError(403, "USER_DISABLED", "account is disabled")
        exp = parse_iso(acc.get("expires_at", ""))
        if acc.get("expired") or (exp is not None and exp <= time.time()):
            raise ApiError(403, "SERVICE_EXPIRED", "service has expired")

    def resolve(self, name):
        hosts = {k.lower(): v for k, v in self.data.get("hosts", {}).items()}
        name = name.lower().rstrip(".")
        if name in hosts:
            return hosts[name]
        parts = name.split(".")
        for i in range(1, len(parts)):
            wild = "*." + ".".join(parts[i:])
            if wild in hosts:
                return hosts[wild]
        return None


STATE: State = None
VERBOSE = False


# ---------------------------------------------------------------- backend logic
def issue_token(acc, device_id, sid=None):
    now = int(time.time())
    sid = sid or uuid.uuid4().hex
    claims = {"sub": str(acc.get("user_id", "")), "uid": acc.get("user_id"), "username": acc["username"],
              "merchant": acc.get("merchant", ""), "device_id": device_id, "sid": sid, "iat": now,
              "exp": now + int(STATE.data.get("token_ttl_seconds", 604800))}
    STATE.sessions[sid] = STATE.account_id(acc)
    return jwt_encode(claims, STATE.data.get("jwt_secret", "stub-jwt-secret"))


def user_uuid(acc):
    return str(uuid.uuid5(uuid.NAMESPACE_URL, "stub-user:" + STATE.account_id(acc)))


def node_link_and_outbound(node, uid):
    q = {"encryption": "none", "security": node.get("security", "none"), "type": node.get("network", "tcp")}
    stream = {"network": q["type"], "security": q["security"]}
    user = {"id": uid, "encryption": "none"}
    if node.get("flow"):
        q["flow"] = user["flow"] = node["flow"]
    if node.get("sni"):
        q["sni"] = node["sni"]
    if node.get("fp"):
        q["fp"] = node["fp"]
    if q["security"] == "reality":
        q.update(pbk=node["pbk"], sid=node.get("sid", ""), spx="/")
        stream["realitySettings"] = {"serverName": node.get("sni", ""), "fingerprint": node.get("fp", "chrome"),
                                     "publicKey": node["pbk"], "shortId": node.get("sid", ""), "spiderX": "/"}
    elif q["security"] == "tls":
        stream["tlsSettings"] = {"serverName": node.get("sni", ""), "fingerprint": node.get("fp", "chrome"),
                                 "allowInsecure": False}
    if q["type"] == "ws":
        q.update(path=node.get("ws_path", "/"), host=node.get("ws_host", node["host"]))
        stream["wsSettings"] = {"path": q["path"], "headers": {"Host": q["host"]}}
    link = (f"vless://{uid}@{node['host']}:{node['port']}?" + urllib.parse.urlencode(q, quote_via=urllib.parse.quote)
            + "#" + urllib.parse.quote(node["name"]))
    outbound = {"tag": "proxy", "protocol": "vless",
                "settings": {"vnext": [{"address": node["host"], "port": node["port"], "users": [user]}]},
                "streamSettings": stream}
    return link, outbound


def connection_response(acc, token, node_index):
    names = acc.get("nodes") or list(STATE.data.get("nodes", {}))
    key = names[node_index % len(names)]
    node = STATE.data["nodes"][key]
    link, outbound = node_link_and_outbound(node, user_uuid(acc))
    m = STATE.merchant(acc.get("merchant", "")) or {}
    return {
        "share_link": link, "node_name": node["name"], "protocol": "vless", "inbound_tag": node["inbound_tag"],
        "node_inbound_id": node["inbound_id"], "expires_at": acc.get("expires_at"), "access_token": token,
        "xray_outbound": outbound, "user_id": acc.get("user_id"), "username": acc["username"],
        "merchant": {"account": acc.get("merchant", ""), "key": m.get("key", ""), "ken_port": STATE.tls_port,
                     "main_port": m.get("main_port", 0), "ken_hosts": m.get("ken_hosts", [])},
    }


def bearer_session(headers):
    """Checks Authorization; returns (claims, account). Raises ApiError for every token verdict."""
    auth = headers.get("Authorization", "").strip()
    if not auth:
        raise ApiError(401, "NO_AUTH", "missing Authorization header")
    token = auth[7:].strip() if auth.lower().startswith("bearer ") else auth
    claims, err = jwt_decode(token, STATE.data.get("jwt_secret", "stub-jwt-secret"))
    if err:
        raise ApiError(401, err, "token expired" if err == "TOKEN_EXPIRED" else "invalid token")
    acc = STATE.account_by_id(f"{claims.get('username')}@{claims.get('merchant', '')}")
    if acc is None:
        raise ApiError(401, "INVALID_TOKEN", "unknown account in token")
    return claims, acc


def session_verdict(claims, acc):
    """Raises the error for a session that is no longer valid; returns kicked cooldown or None."""
    STATE.check_account_usable(acc)
    active = STATE.active_device.get(STATE.account_id(acc))
    if active is not None and active != claims.get("device_id"):
        raise ApiError(409, "ACCOUNT_LOGGED_IN_ELSEWHERE", "account logged in on another device")
    sid, until = claims.get("sid"), STATE.kicked.get(claims.get("sid"))
    if until is None and sid not in STATE.sessions and claims.get("iat", 0) <= acc.get("kicked_at", 0):
        until = acc.get("cooldown_until", 0)  # token issued before a restart/reset, then kicked
    if until is not None:
        return max(0, int(round(until - time.time())))
    return None


def api_login(body):
    username = str(body.get("username") or "").strip()
    password = body.get("password")
    reseller = str(body.get("reseller_username", body.get("resellerUsername", body.get("merchant"))) or "").strip()
    device = str(body.get("device_id") or body.get("deviceId") or "unknown-device")
    if not username or not password:
        raise ApiError(422, "INVALID_REQUEST", "username and password are required")
    acc = STATE.find_account(username, reseller)
    ident = STATE.account_id(acc) if acc else f"{username}@{reseller}"
    now = time.time()
    window = STATE.data.get("login_fail_window_seconds", 60)
    fails = [t for t in STATE.login_failures.get(ident, []) if now - t < window]
    STATE.login_failures[ident] = fails
    if (acc and acc.get("rate_limited")) or len(fails) >= STATE.data.get("login_fail_limit", 5):
        wait = int(window - (now - fails[0])) + 1 if fails else int(window)
        raise ApiError(429, "RATE_LIMITED", "too many login attempts", wait)
    if acc is None or acc.get("password") != password:
        fails.append(now)
        raise ApiError(401, "INVALID_CREDENTIALS", "invalid username or password")
    STATE.check_account_usable(acc)
    cooldown = acc.get("cooldown_until", 0) - now
    if cooldown > 0:
        raise ApiError(403, "KICKED", "account was kicked, retry later", int(cooldown + 0.999))
    STATE.login_failures.pop(ident, None)
    STATE.active_device[STATE.account_id(acc)] = device
    acc["node_index"] = 0
    return 201, connection_response(acc, issue_token(acc, device), 0)


def api_reconnect(headers):
    claims, acc = bearer_session(headers)
    cooldown = session_verdict(claims, acc)
    if cooldown is not None:
        raise ApiError(403, "KICKED", "session was kicked", cooldown)
    acc["node_index"] = acc.get("node_index", 0) + 1
    token = issue_token(acc, claims.get("device_id", ""), claims.get("sid"))
    return 201, connection_response(acc, token, acc["node_index"])


def api_heartbeat(headers, body):
    claims, acc = bearer_session(headers)
    cooldown = session_verdict(claims, acc)
    acc["last_heartbeat"] = {"at": iso(time.time()), "device_id": body.get("device_id"),
                             "app_version": body.get("app_version"), "node_inbound_id": body.get("node_inbound_id")}
    kicked = cooldown is not None
    return 200, {"online_status": "kicked" if kicked else "online", "kicked": kicked,
                 "cooldown_remaining_seconds": cooldown or 0, "server_time": iso(time.time())}


def api_servers(headers):
    claims, acc = bearer_session(headers)
    if session_verdict(claims, acc) is not None:
        raise ApiError(403, "KICKED", "session was kicked", 0)
    servers = []
    for key in acc.get("nodes") or list(STATE.data.get("nodes", {})):
        node = STATE.data["nodes"][key]
        link, outbound = node_link_and_outbound(node, user_uuid(acc))
        profile = {"type": "xray", "id": key, "displayName": node["name"], "source": "IMPORTED_XRAY",
                   "rawVlessUrl": link, "uuid": user_uuid(acc), "host": node["host"], "port": node["port"],
                   "security": node.get("security", "none"), "transport": node.get("network", "tcp"),
                   "encryption": "none", "flow": node.get("flow"), "sni": node.get("sni"),
                   "fingerprint": node.get("fp"), "publicKey": node.get("pbk"), "shortId": node.get("sid"),
                   "wsHost": node.get("ws_host"), "wsPath": node.get("ws_path"), "tag": node["inbound_tag"],
                   "outboundProtocol": "vless", "rawXrayOutboundJson": json.dumps(outbound, separators=(",", ":"))}
        profile = {k: v for k, v in profile.items() if v is not None}
        servers.append({"id": key, "name": node["name"], "region": node.get("region", ""), "profile": profile})
    return 200, {"servers": servers}


def api_app_config():
    cfg = STATE.data.get("app_config", {})
    base = f"http://127.0.0.1:{STATE.http_port}/download/"
    urls = [base + n + ".apk" for n in cfg.get("apk_names", ["app-release"])]
    return 200, {"android_version": cfg.get("android_version", ""), "ios_version": cfg.get("ios_version", ""),
                 "android_download_urls": urls, "ios_download_urls": cfg.get("ios_download_urls", []),
                 "maintenance": bool(cfg.get("maintenance", False))}


def ken_info(query):
    """Ken: GET /account_domain.php?account=<merchant>&auth=<ts>_<md5(ts + "_" + key)>."""
    account, auth = query.get("account", ""), query.get("auth", "")
    m = STATE.merchant(account)
    if not account or not auth:
        return 400, {"code": 400, "msg": "Missing account or auth"}
    if m is None:
        return 403, {"code": 403, "msg": "Invalid account"}
    ts, _, sig = auth.partition("_")
    want = hashlib.md5(f"{ts}_{m.get('key', '')}".encode()).hexdigest()
    if not ts or sig.lower() != want:
        return 403, {"code": 403, "msg": "Invalid auth signature"}
    skew = STATE.data.get("ken_auth_max_skew_seconds", 0)
    if skew and (not ts.isdigit() or abs(int(ts) / 1000 - time.time()) > skew):
        return 403, {"code": 403, "msg": "Auth expired"}
    if m.get("disabled"):
        return 403, {"code": 403, "msg": "Merchant disabled"}
    info = {"appid": "", "args": "", "cdnkey": "", "pools": {"main": [], "backup": []}, "port": "",
            "potocal": "https", "useagent": "0", "msg": "ok", "clientip": STATE.data.get("public_ip", ""),
            "backup_urls": [], "backup_urls_enforced": False, "debug_mode": False, "emergency": False}
    info.update(copy.deepcopy(m.get("ken", {})))
    info["port"] = str(info.get("port") or m.get("main_port", ""))
    return 200, info


# ---------------------------------------------------------------- SLS
def sls_post(handler, store, body):
    h, cfg = handler.headers, STATE.data.get("sls", {})
    auth = h.get("Authorization", "")
    if not auth.startswith("LOG ") or ":" not in auth:
        return 401, {"errorCode": "Unauthorized", "errorMessage": "missing LOG Authorization"}
    key_id, _, signature = auth[4:].partition(":")
    md5 = hashlib.md5(body).hexdigest().upper()
    if h.get("Content-MD5", "") != md5:
        return 400, {"errorCode": "InvalidContentMD5", "errorMessage": f"Content-MD5 must be {md5} (uppercase hex)"}
    if h.get("x-log-bodyrawsize") not in (None, str(len(body))):
        return 400, {"errorCode": "InvalidBodyRawSize", "errorMessage": "x-log-bodyrawsize does not match"}
    log_headers = sorted((k.lower(), v.strip()) for k, v in h.items() if k.lower().startswith(("x-log-", "x-acs-")))
    path, _, query = handler.path.partition("?")
    resource = path + ("?" + "&".join(sorted(query.split("&"))) if query else "")
    string_to_sign = "\n".join([handler.command, h.get("Content-MD5", ""), h.get("Content-Type", ""),
                                h.get("Date", ""), "\n".join(f"{k}:{v}" for k, v in log_headers), resource])
    want = base64.b64encode(hmac.new(cfg.get("access_key_secret", "").encode(), string_to_sign.encode(),
                                     hashlib.sha1).digest()).decode()
    if key_id != cfg.get("access_key_id") or not hmac.compare_digest(want, signature):
        return 403, {"errorCode": "SignatureNotMatch", "errorMessage": "signature does not match",
                     "stringToSign": string_to_sign}
    if h.get("x-log-compresstype"):
        return 400, {"errorCode": "PostBodyInvalid", "errorMessage": "compression not supported by the stub"}
    try:
        group = decode_log_group(body)
    except Exception as e:
        return 400, {"errorCode": "PostBodyInvalid", "errorMessage": f"bad LogGroup: {e}"}
    for log in group["logs"]:
        STATE.sls_logs.append({"store": store, "topic": group["topic"], "source": group["source"],
                               "tags": group["tags"], "time": log["time"], "contents": dict(log["contents"]),
                               "received_at": iso(time.time())})
    return 200, None


# ---------------------------------------------------------------- admin
def admin(name, q):
    def account():
        acc = STATE.account_by_id(q.get("account", ""))
        if acc is None:
            raise ApiError(404, "NOT_FOUND", f"no account {q.get('account')!r} (use user@merchant)")
        return acc

    on = q.get("on", "1") not in ("0", "false", "off", "no")
    if name == "kick":
        acc, cooldown = account(), int(q.get("cooldown", "0") or 0)
        ident = STATE.account_id(acc)
        until = time.time() + cooldown
        sids = [s for s, a in STATE.sessions.items() if a == ident]
        for s in sids:
            STATE.kicked[s] = until
        acc["cooldown_until"], acc["kicked_at"] = until, time.time()
        return {"ok": True, "account": ident, "cooldown": cooldown, "sessions_kicked": len(sids)}
    if name in ("disable", "expire", "ratelimit"):
        if name == "disable" and "merchant" in q:
            m = STATE.merchant(q["merchant"])
            if m is None:
                raise ApiError(404, "NOT_FOUND", f"no merchant {q['merchant']!r}")
            m["disabled"] = on
            return {"ok": True, "merchant": q["merchant"], "disabled": on}
        acc = account()
        acc[{"disable": "disabled", "expire": "expired", "ratelimit": "rate_limited"}[name]] = on
        return {"ok": True, "account": STATE.account_id(acc), name: on}
    if name == "elsewhere":
        acc = account()
        STATE.active_device[STATE.account_id(acc)] = q.get("device", "stub-other-device")
        return {"ok": True, "account": STATE.account_id(acc)}
    if name == "maintenance":
        STATE.data.setdefault("app_config", {})["maintenance"] = on
        return {"ok": True, "maintenance": on}
    if name == "min-version":
        cfg = STATE.data.setdefault("app_config", {})
        cfg["android_version"] = cfg["ios_version"] = q.get("v", "")
        return {"ok": True, "android_version": cfg["android_version"]}
    if name == "fail-downloads":
        STATE.fail_downloads = int(q.get("n", "1"))
        return {"ok": True, "fail_downloads": STATE.fail_downloads}
    if name == "reset":
        STATE.reset()
        return {"ok": True}
    if name == "sls":
        logs = list(STATE.sls_logs)
        if q.get("clear") in ("1", "true"):
            STATE.sls_logs.clear()
        return logs
    if name == "requests":
        return list(STATE.requests)
    if name == "state":
        return copy.deepcopy({"accounts": STATE.accounts, "sessions": STATE.sessions, "kicked": STATE.kicked,
                "active_device": STATE.active_device, "app_config": STATE.data.get("app_config"),
                "merchants": {k: {"disabled": v.get("disabled", False)} for k, v in STATE.data["merchants"].items()}})
    raise ApiError(404, "NOT_FOUND", f"unknown admin call {name!r}")


# ---------------------------------------------------------------- HTTP
def R(status, body=b"", ctype="application/json", extra=None):
    return status, body, ctype, extra


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StubServer/1.0"

    def log_message(self, fmt, *args):
        if VERBOSE:
            sys.stderr.write("[stub] %s %s\n" % (self.address_string(), fmt % args))

    def send(self, status, body=b"", ctype="application/json", extra=None):
        """Writes a response (called outside the state lock)."""
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False).encode()
        elif isinstance(body, str):
            body = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)
        with STATE.lock:
            STATE.requests.append({"method": self.command, "path": self.path, "status": status,
                                   "tls": self.server.tls, "at": iso(time.time())})
            del STATE.requests[:-500]

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def do_HEAD(self):
        self.dispatch()

    def dispatch(self):
        try:
            body = self.read_body() if self.command == "POST" else b""
            with STATE.lock:
                resp = self.route(body)
            self.send(*resp)
        except ApiError as e:
            detail = {"code": e.code, "message": e.message}
            extra = {}
            if e.cooldown is not None:
                detail["cooldown_remaining_seconds"] = e.cooldown
                if e.status == 429:
                    extra["Retry-After"] = str(e.cooldown)
            self.send(e.status, {"status_code": e.status, "detail": detail}, extra=extra)
        except Exception as e:  # keep serving whatever happens
            if VERBOSE:
                import traceback
                traceback.print_exc()
            self.send(500, {"status_code": 500, "detail": {"code": "INTERNAL_ERROR", "message": repr(e)}})

    def json_body(self, body):
        if not body.strip():
            return {}
        try:
            obj = json.loads(body)
        except ValueError:
            raise ApiError(422, "INVALID_REQUEST", "body is not JSON")
        if not isinstance(obj, dict):
            raise ApiError(422, "INVALID_REQUEST", "body must be a JSON object")
        return obj

    def route(self, body):
        url = urllib.parse.urlsplit(self.path)
        path, q = url.path, dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        post, get = self.command == "POST", self.command in ("GET", "HEAD")
        if path.startswith("/_stub/"):
            return R(200, admin(path[len("/_stub/"):], q))
        if post and path == "/client/login":
            return R(*api_login(self.json_body(body)))
        if post and path == "/client/reconnect":
            return R(*api_reconnect(self.headers))
        if post and path == "/client/heartbeat":
            return R(*api_heartbeat(self.headers, self.json_body(body)))
        if get and path == "/client/app-config":
            return R(*api_app_config())
        if get and path == "/servers":
            return R(*api_servers(self.headers))
        if path == "/dns-query":
            return self.dns(q, body)
        if get and path in ("/", "/ip"):
            return R(200, STATE.data.get("public_ip", "") + "\n", "text/plain")
        if get and path.startswith("/download/") and path.endswith(".apk"):
            if STATE.fail_downloads > 0:
                STATE.fail_downloads -= 1
                return R(503, {"detail": "download failure requested by /_stub/fail-downloads"})
            data = apk_bytes(path.rsplit("/", 1)[1], int(STATE.data.get("apk_size", 327680)))
            return R(200, data, "application/vnd.android.package-archive")
        if get and path == "/account_domain.php":
            return R(*ken_info(q))
        if get and path.startswith("/site/"):
            return self.site(path)
        m = re.fullmatch(r"/logstores/([^/]+)/shards/lb", path)
        if post and m:
            status, resp = sls_post(self, m.group(1), body)
            extra = {"x-log-requestid": uuid.uuid4().hex.upper()}
            return R(status, b"" if resp is None else resp, extra=extra)
        return R(404, {"status_code": 404, "detail": {"code": "NOT_FOUND", "message": f"no route {path}"}})

    def dns(self, q, body):
        if self.command == "POST" or "dns" in q:
            try:
                msg = body if self.command == "POST" else b64url_decode(q["dns"])
                qid, flags, name, qtype, qclass = dns_parse_query(msg)
            except Exception as e:
                return R(400, {"error": f"bad DNS query: {e}"})
            ips = STATE.resolve(name)
            want = [ip for ip in ips or [] if qtype in (1, 28) and ipaddress.ip_address(ip).version == (4 if qtype == 1 else 6)]
            return R(200, dns_build_response(qid, flags, name, qtype, qclass, want, ips is None),
                             "application/dns-message")
        name, t = q.get("name", ""), q.get("type", "A").upper()
        if not name:
            return R(400, {"error": "missing name"})
        qtype = int(t) if t.isdigit() else QTYPES.get(t, 1)
        ips = STATE.resolve(name)
        fq = name.rstrip(".") + "."
        resp = {"Status": 3 if ips is None else 0, "TC": False, "RD": True, "RA": True, "AD": False, "CD": False,
                "Question": [{"name": fq, "type": qtype}]}
        answers = [{"name": fq, "type": qtype, "TTL": 300, "data": ip} for ip in ips or []
                   if qtype in (1, 28) and ipaddress.ip_address(ip).version == (4 if qtype == 1 else 6)]
        if answers:
            resp["Answer"] = answers
        return R(200, resp, "application/dns-json")

    def site(self, path):
        merchant = path.split("/")[2] if len(path.split("/")) > 2 else ""
        m = STATE.merchant(merchant) or {}
        ua = self.headers.get("User-Agent", "")
        mm = re.match(r"^(\d+)_([0-9a-fA-F]{32})\|f-host\|", ua)
        if mm and mm.group(2).lower() != hashlib.md5(f"{mm.group(1)}_{m.get('ken', {}).get('cdnkey', '')}".encode()).hexdigest():
            return R(403, "<html><body>CDN auth failed</body></html>", "text/html; charset=utf-8")
        return R(200, f"<html><head><title>{merchant} site</title></head><body>stub site for {merchant}</body></html>",
                  "text/html; charset=utf-8")


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    tls = False

    def handle_error(self, request, client_address):
        if VERBOSE:
            super().handle_error(request, client_address)


def make_tls_context():
    tmp = tempfile.mkdtemp(prefix="stub-tls-")
    try:
        key, cert = os.path.join(tmp, "key.pem"), os.path.join(tmp, "cert.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=localhost",
                        "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1,IP:::1,DNS:*.test,DNS:*.example"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        return ctx
    finally:
        shutil.rmtree(tmp, ignore_errors=True)  # the context holds the key in memory


def serve(args):
    global STATE, VERBOSE
    VERBOSE = args.verbose
    STATE = State(os.path.abspath(args.data))
    http = Server(("127.0.0.1", args.port), Handler)
    https = Server(("127.0.0.1", args.tls_port), Handler)
    https.tls = True
    https.socket = make_tls_context().wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    STATE.http_port, STATE.tls_port = http.server_address[1], https.server_address[1]
    for srv in (http, https):
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"STUB READY http={STATE.http_port} https={STATE.tls_port}", flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


# ---------------------------------------------------------------- admin command
ADMIN_ARGS = {"kick": ["account", "cooldown"], "disable": ["account", "on"], "expire": ["account", "on"],
              "ratelimit": ["account", "on"], "elsewhere": ["account", "device"], "maintenance": ["on"],
              "min-version": ["v"], "fail-downloads": ["n"], "reset": [], "sls": ["clear"],
              "requests": [], "state": []}


def admin_command(argv):
    p = argparse.ArgumentParser(prog="stub_server.py admin", description="Steer a running stub. Commands: "
                                + ", ".join(f"{k} {' '.join(v)}".strip() for k, v in ADMIN_ARGS.items())
                                + "; extra key=value pairs become query parameters (e.g. merchant=m2).")
    p.add_argument("--url", required=True, help="base URL of the stub, e.g. http://127.0.0.1:18080")
    p.add_argument("cmd")
    p.add_argument("args", nargs="*")
    a = p.parse_args(argv)
    params, names = {}, ADMIN_ARGS.get(a.cmd, [])
    for i, arg in enumerate(a.args):
        if "=" in arg:
            k, v = arg.split("=", 1)
            params[k] = v
        elif i < len(names):
            params[names[i]] = {"on": "1", "off": "0"}.get(arg, arg) if names[i] == "on" else arg
    method = "GET" if a.cmd in ("sls", "requests", "state") else "POST"
    url = a.url.rstrip("/") + "/_stub/" + a.cmd + ("?" + urllib.parse.urlencode(params) if params else "")
    try:
        with urllib.request.urlopen(urllib.request.Request(url, data=b"" if method == "POST" else None,
                                                           method=method), timeout=10) as r:
            print(r.read().decode())
    except urllib.error.HTTPError as e:
        print(e.read().decode(), file=sys.stderr)
        return 1
    return 0


def main():
    if len(sys.argv) > 1 and sys.argv[1] == "admin":
        sys.exit(admin_command(sys.argv[2:]))
    p = argparse.ArgumentParser(description="Stand-in for the backend and outside services (tests, local runs).")
    p.add_argument("--port", type=int, default=0, help="plain HTTP port (0 = pick a free port)")
    p.add_argument("--tls-port", type=int, default=0, help="HTTPS port for Ken (0 = pick a free port)")
    p.add_argument("--data", default=os.path.join(HERE, "accounts.json"), help="accounts/data JSON file")
    p.add_argument("--verbose", action="store_true", help="log requests to stderr")
    serve(p.parse_args())


if __name__ == "__main__":
    main()
