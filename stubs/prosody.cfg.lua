-- The chat server that stands in for QuickBlox's chat (XMPP) server: Debian's prosody on this machine,
-- logins on port 5222 with TLS offered (its certificate for localhost made by chat_server.sh), accounts made
-- by in-band registration, messages kept for offline users.
-- Started by stubs/chat_server.sh.
run_as_root = true
daemonize = false
data_path = "/tmp/speakin-chat"
pidfile = "/tmp/speakin-chat/prosody.pid"
log = { info = "/tmp/speakin-chat/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "register"; "ping" }
ssl = { key = "/tmp/speakin-chat/localhost.key"; certificate = "/tmp/speakin-chat/localhost.crt" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
