#!/usr/bin/env bash
# Starts the chat server (Debian's prosody, configured by stubs/prosody.cfg.lua) in the background,
# unless it already answers on port 5222, and waits until it does.
here=$(cd "$(dirname "$0")" && pwd)
answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
answers && exit 0
mkdir -p /tmp/speakin-chat
nohup prosody --config "$here/prosody.cfg.lua" >/tmp/speakin-chat/stdout.log 2>&1 &
for i in $(seq 1 50); do answers && exit 0; sleep 0.2; done
echo "the chat server did not start: see /tmp/speakin-chat" >&2
exit 1
