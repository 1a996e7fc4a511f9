#!/usr/bin/env python3
# A stand-in for the Student Attendance app's PHP attendance server, for local runs and tests.
# It is written only from the app's own network callers (com.example.network / repository) and
# keeps everything in memory. Python 3 standard library only.
#
#   python3 stubs/attendance_server.py --port N --access-code CODE --admin USER:PASSWORD
#
# Listens on 127.0.0.1, prints one "ready" line, and serves until killed. Endpoints are matched
# on the last path segment (login.php, /api/login.php, ...).
import argparse, json, re, secrets, threading, traceback
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

try:
    from zoneinfo import ZoneInfo
    LAGOS = ZoneInfo("Africa/Lagos")
except Exception:  # no tz database: Lagos is UTC+1 all year
    ZoneInfo, LAGOS = None, timezone(timedelta(hours=1), "WAT")

LOCK = threading.Lock()  # guards everything in DB
DB = {"users": [], "tokens": {}, "students": [], "records": [], "scan_ids": {}, "photos": {},
      "settings": {"app_name": "Student Attendance", "gps_required": True, "offline_sync": True,
                   "duplicate_scan_minutes": 1440, "max_scan_per_day": 1,
                   "timezone": "Africa/Lagos", "minimum_attendance_duration": 3}}
SETTING_TYPES = {"app_name": str, "gps_required": bool, "offline_sync": bool, "timezone": str,
                 "duplicate_scan_minutes": int, "max_scan_per_day": int,
                 "minimum_attendance_duration": int}
ROLES = ("admin", "principal", "teacher")
STUDENT_REQUIRED = ("fullname", "class", "department", "parent_name", "parent_phone")
STUDENT_OPTIONAL = ("whatsapp_number", "address", "emergency_contact_name", "emergency_contact_phone")
SYNC_KEYS = ("latitude", "longitude", "accuracy", "device_id", "attendance_date", "attendance_time",
             "attendance_type", "session", "arrival_time", "departure_time", "scan_mode",
             "force_departure", "location")
ACCESS_CODE = ""


def err(code, message, **extra):
    return code, dict(status="error", message=message, **extra)


def text(body, key):
    v = body.get(key)
    return "" if v is None else (v.strip() if isinstance(v, str) else str(v))


def public_user(u):
    return {"id": u["id"], "username": u["username"], "role": u["role"],
            "fullname": u["fullname"], "status": u["status"]}


def add_user(fullname, username, email, phone, password, role):  # caller holds LOCK
    u = {"id": len(DB["users"]) + 1, "username": username, "fullname": fullname, "email": email,
         "phone": phone, "role": role, "status": "Active", "password": password}
    DB["users"].append(u)
    return u


def bearer(req):
    auth = req.headers.get("Authorization", "").strip()
    return auth[7:].strip() if auth.lower().startswith("bearer ") else ""


def login(user, body, req):
    username, password = text(body, "username"), body.get("password")
    if not username or not isinstance(password, str):
        return err(400, "Username and password are required")
    with LOCK:
        u = next((u for u in DB["users"] if u["username"] == username), None)
        if u is None or password != u["password"]:
            return err(401, "Invalid username or password")
        token = secrets.token_hex(32)
        DB["tokens"][token] = u["id"]
        return 200, {"status": "success", "message": "Login successful", "token": token,
                     "user": public_user(u)}


def logout(user, body, req):
    with LOCK:
        DB["tokens"].pop(bearer(req), None)
    return 200, {"status": "success", "message": "Logged out"}


def register_user(user, body, req):
    f = {k: text(body, k) for k in ("fullname", "username", "email", "phone", "role")}
    password, f["role"] = body.get("password"), f["role"].lower()
    missing = [k for k in ("fullname", "username", "role") if not f[k]]
    if not isinstance(password, str) or not password:
        missing.append("password")
    if missing:
        return err(400, "Missing required field(s): " + ", ".join(missing))
    if f["role"] not in ROLES:
        return err(400, "Invalid role; expected one of " + ", ".join(ROLES))
    with LOCK:
        if any(u["username"] == f["username"] for u in DB["users"]):
            return err(409, "Username already exists")
        u = add_user(f["fullname"], f["username"], f["email"], f["phone"], password, f["role"])
    return 200, {"status": "success", "message": "User registered successfully", "success": True,
                 "user_id": u["id"]}


def change_password(user, body, req):
    old, new, confirm = (body.get(k) for k in ("old_password", "new_password", "confirm_password"))
    if not isinstance(new, str) or not new:
        return err(400, "New password is required", success=False)
    with LOCK:
        if old != user["password"]:
            return err(400, "Current password is incorrect", success=False)
        if new != confirm:
            return err(400, "New password and confirmation do not match", success=False)
        user["password"] = new
    return 200, {"status": "success", "success": True, "message": "Password changed successfully"}


def list_students(user, body, req):
    query = parse_qs(urlparse(req.path).query)
    codes = query.get("access_code", []) + query.get("accesscode", [])
    for h in ("X-Access-Code", "Access-Code", "accesscode"):
        codes += req.headers.get_all(h) or []
    if ACCESS_CODE not in (c.strip() for c in codes):
        return err(403, "Invalid access code")
    with LOCK:
        return 200, {"status": "success", "students": [dict(s) for s in DB["students"]]}


def register_student(user, body, req):
    f = {k: text(body, k) for k in STUDENT_REQUIRED + STUDENT_OPTIONAL}
    missing = [k for k in STUDENT_REQUIRED if not f[k]]
    if missing:
        return err(400, "Missing required field(s): " + ", ".join(missing))
    now = datetime.now(LAGOS)
    with LOCK:
        sid = len(DB["students"]) + 1
        ref = "STU-%d-%06d" % (now.year, sid)
        # the photo arrives as a data: URL; the server keeps it and answers with the path it files it under
        path = "uploads/students/%s.jpg" % ref if text(body, "photo") else None
        if path:
            DB["photos"][path] = text(body, "photo")
        DB["students"].append(dict(f, id=sid, student_ref=ref, student_name=f["fullname"],
                                   photo=path, qr_code=ref, qr_path=None, status="Active",
                                   created_at=now.strftime("%Y-%m-%d %H:%M:%S")))
    return 200, {"status": "success", "message": "Student registered successfully",
                 "student_id": sid, "student_ref": ref, "qr_code": ref, "photo": path}


def sync(user, body, req):
    records = body.get("records")
    if not isinstance(records, list):
        return err(400, "records must be a list")
    synced_ids, skipped, errors = [], 0, []
    with LOCK:
        known = {s["student_ref"] for s in DB["students"]}
        for i, rec in enumerate(records):
            if not isinstance(rec, dict):
                errors.append("Record %d is not an object" % i)
                continue
            scan_id, ref = text(rec, "scan_id"), text(rec, "student_ref")
            date, time = text(rec, "attendance_date"), text(rec, "attendance_time")
            kind = text(rec, "attendance_type").upper() or \
                {"arrival": "IN", "departure": "OUT"}.get(text(rec, "scan_mode").lower(), "IN")
            if not scan_id:
                errors.append("Record %d has no scan_id" % i)
            elif scan_id in DB["scan_ids"]:
                skipped += 1
            elif ref not in known:
                errors.append("Unknown student %s" % (ref or "(empty)"))
            elif kind not in ("IN", "OUT"):
                errors.append("Record %s: attendance_type must be IN or OUT" % scan_id)
            else:
                rid = len(DB["records"]) + 1
                DB["records"].append(dict({k: rec.get(k) for k in SYNC_KEYS}, id=rid, scan_id=scan_id,
                                          student_ref=ref, attendance_date=date, attendance_time=time,
                                          direction=kind, user_id=user["id"]))
                DB["scan_ids"][scan_id] = rid
                synced_ids.append(rid)
    message = "Synced %d, skipped %d, failed %d" % (len(synced_ids), skipped, len(errors))
    return 200, {"status": "error" if errors else "success",
                 "message": message + (": " + "; ".join(errors) if errors else ""),
                 "synced_ids": synced_ids,
                 "data": {"synced": len(synced_ids), "skipped": skipped, "failed": len(errors)}}


def today_figures():  # caller holds LOCK
    today = datetime.now(LAGOS).strftime("%Y-%m-%d")
    recs = [r for r in DB["records"] if r["attendance_date"] == today]
    first_in, last_out = {}, {}
    for r in recs:
        ref, t = r["student_ref"], r["attendance_time"]
        if r["direction"] == "IN":
            first_in[ref] = min(first_in.get(ref, t), t)
        else:
            last_out[ref] = max(last_out.get(ref, t), t)
    return today, recs, first_in, last_out


def dashboard(user, body, req):
    with LOCK:
        today, recs, first_in, last_out = today_figures()
        clock = lambda t: datetime.strptime(t, "%H:%M:%S")
        durations = [int((clock(last_out[r]) - clock(first_in[r])).total_seconds() // 60)
                     for r in first_in if r in last_out and last_out[r] > first_in[r]]
        per_user = {}
        for r in recs:
            per_user[r["user_id"]] = per_user.get(r["user_id"], 0) + 1
        top = sorted(per_user.items(), key=lambda kv: (-kv[1], kv[0]))[:5]
        users = DB["users"]
        data = {"total_students": len(DB["students"]),
                "total_teachers": sum(1 for u in users if u["role"] == "teacher"),
                "today_in": sum(1 for r in recs if r["direction"] == "IN"),
                "today_out": sum(1 for r in recs if r["direction"] == "OUT"),
                "morning_attendance": sum(1 for r in recs if r["attendance_time"] < "12:00:00"),
                "afternoon_attendance": sum(1 for r in recs if r["attendance_time"] >= "12:00:00"),
                "present_students": len(first_in),
                "late_arrivals": sum(1 for t in first_in.values() if t > "08:00:00"),
                "average_duration_minutes": sum(durations) // len(durations) if durations else 0,
                "pending_sync": 0,
                "top_teachers": [{"teacher_id": uid, "teacher_name": users[uid - 1]["fullname"]
                                  or users[uid - 1]["username"], "total_scans": n} for uid, n in top]}
    return 200, {"status": "success", "message": "Dashboard for " + today, "data": data}


def report(user, body, req):
    with LOCK:
        today, _, first_in, _ = today_figures()
        total, present = len(DB["students"]), len(first_in)
    return 200, {"status": "success", "total_students": total, "present_students": present,
                 "absent_students": max(total - present, 0),
                 "attendance_percentage": round(present * 100.0 / total, 2) if total else 0.0,
                 "message": "Attendance report for " + today}


def get_settings(user, body, req):
    with LOCK:
        return 200, {"status": "success", "message": "Settings loaded", "data": dict(DB["settings"])}


def convert_setting(kind, value):
    """Returns the converted value or None when it is not acceptable."""
    if value is None or isinstance(value, (dict, list)):
        return None
    s = str(value).strip()
    if kind is bool:
        return {"true": True, "1": True, "false": False, "0": False}.get(s.lower())
    if kind is int:
        return int(s) if not isinstance(value, bool) and re.fullmatch(r"\d+", s) else None
    return s or None


def update_settings(user, body, req):
    updated = failed = 0
    with LOCK:
        for key, value in body.items():
            kind = SETTING_TYPES.get(key)
            new = convert_setting(kind, value) if kind else None
            if new is None:
                failed += 1
            else:
                DB["settings"][key], updated = new, updated + 1
    return 200, {"status": "success" if updated else "error",
                 "message": "Settings updated" if updated else "No settings updated",
                 "data": {"updated": updated, "failed": failed}}


ROUTES = {("POST", "login.php"): login, ("POST", "logout.php"): logout,
          ("POST", "register.php"): register_user, ("POST", "change_password.php"): change_password,
          ("GET", "student.php"): list_students, ("POST", "student.php"): register_student,
          ("POST", "sync.php"): sync, ("GET", "dashboard.php"): dashboard,
          ("GET", "report.php"): report, ("GET", "settings.php"): get_settings,
          ("POST", "update_settings.php"): update_settings}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # keep stdout/stderr quiet; the ready line is the only output
        pass

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        try:
            length = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(length) if length > 0 else b""
            code, body = self.dispatch(method, raw)
        except Exception:
            traceback.print_exc()
            code, body = err(500, "Internal server error")
        out = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def dispatch(self, method, raw):
        fn = ROUTES.get((method, urlparse(self.path).path.rstrip("/").rsplit("/", 1)[-1]))
        if fn is None:
            return err(404, "Not found")
        user = None
        if fn is not login:
            token = bearer(self)
            if not token:
                return err(401, "Authorization token missing")
            with LOCK:
                uid = DB["tokens"].get(token)
            if uid is None:
                return err(401, "Invalid token")
            user = DB["users"][uid - 1]
        body = {}
        if method == "POST" and fn is not logout:
            try:
                body = json.loads(raw.decode("utf-8"))
            except ValueError:
                return err(400, "Invalid JSON")
            if not isinstance(body, dict):
                return err(400, "Request body must be a JSON object")
        return fn(user, body, self)


def main():
    global ACCESS_CODE
    p = argparse.ArgumentParser(description="Stand-in attendance server for local runs and tests")
    p.add_argument("--port", type=int, required=True, help="port on 127.0.0.1 (0 picks a free one)")
    p.add_argument("--access-code", required=True, help="code student.php GET requires")
    p.add_argument("--admin", required=True, metavar="USER:PASSWORD", help="the initial admin account")
    args = p.parse_args()
    name, sep, password = args.admin.partition(":")
    if not sep or not name.strip() or not password:
        p.error("--admin must be USER:PASSWORD")
    if not args.access_code.strip():
        p.error("--access-code must not be empty")
    ACCESS_CODE = args.access_code.strip()
    add_user("Administrator", name.strip(), "", "", password, "admin")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("attendance server ready on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
