#!/usr/bin/env python3
"""Stand-in for the partner web service (Server.URL), which can't be reached from here.
It answers POST .../webservice/loginmanager with the form body username=U&password=P from the accounts in a JSON file.
Usage: python3 stubs/partner_server.py PORT stubs/accounts.json"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qs

accounts = json.load(open(sys.argv[2], encoding='utf-8'))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        if not url.path.endswith('/webservice/loginmanager'):
            return self.send_error(404)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode()).items()}
        a = next((a for a in accounts if a['username'] == form.get('username')), None)
        if a is None or a['password'] != form.get('password'):
            body = {'login': 0, 'error': 'Identifiant ou code incorrect'}
        else:
            body = {'login': 1, 'user': {k: a[k] for k in ('username', 'complete_name', 'email')},
                    'partenaire': a['partenaire'], 'magasins': a['magasins']}
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print('listening on port', server.server_port, flush=True)
server.serve_forever()
