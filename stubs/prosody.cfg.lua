-- The chat server that stands in for QuickBlox's chat (XMPP) server: Debian's prosody on this machine,
-- plain logins on port 5222, accounts made by in-band registration, messages kept for offline users.
-- Started by stubs/chat_server.sh.
run_as_root = true
daemonize = false
data_path = "/tmp/speakin-chat"
pidfile = "/tmp/speakin-chat/prosody.pid"
log = { info = "/tmp/speakin-chat/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
