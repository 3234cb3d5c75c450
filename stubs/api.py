# Stand-in for the app's API server, which can't be had here.
import base64, csv, json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

users = {r[0]: r for r in csv.reader(open(sys.argv[1]))}
b64 = lambda data: base64.urlsafe_b64encode(json.dumps(data).encode()).decode().rstrip("=")

class Api(BaseHTTPRequestHandler):
    def answer(self, status, data=None):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(data).encode())

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        user = users.get(body["username"])
        if not user or user[1] != body["password"]:
            return self.answer(401)
        if user[3] != body["appId"]:
            return self.answer(403)
        self.answer(200, {"token": b64({}) + "." + b64({"sub": user[0], "role": user[2]}) + "."})

    def do_GET(self):
        try:
            user = users[json.loads(base64.urlsafe_b64decode(self.headers["Authorization"].split(".")[1] + "=="))["sub"]]
        except Exception:
            return self.answer(401)
        self.answer(200, {"name": user[0], "userType": user[2]} if self.path == "/profile" else [{"name": t} for t in user[4].split(";") if t])

HTTPServer(("localhost", 8080), Api).serve_forever()
