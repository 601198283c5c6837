#!/usr/bin/env bash
# Starts the chat server (Debian's prosody, configured by stubs/prosody.cfg.lua) in the background,
# unless it already answers on port 5222, and waits until it does.
here=$(cd "$(dirname "$0")" && pwd)
answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
answers && exit 0
mkdir -p /tmp/speakin-chat
# Its TLS certificate for localhost, and a truststore holding it for the app's setting speakin.chat_truststore
if [ ! -f /tmp/speakin-chat/truststore.p12 ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -keyout /tmp/speakin-chat/localhost.key -out /tmp/speakin-chat/localhost.crt 2>/dev/null
	keytool -importcert -noprompt -alias chat -file /tmp/speakin-chat/localhost.crt -keystore /tmp/speakin-chat/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
nohup prosody --config "$here/prosody.cfg.lua" >/tmp/speakin-chat/stdout.log 2>&1 &
for i in $(seq 1 50); do answers && exit 0; sleep 0.2; done
echo "the chat server did not start: see /tmp/speakin-chat" >&2
exit 1
