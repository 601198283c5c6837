#!/usr/bin/env bash
# The start: the chat server, then Robolectric launches SpeakIn's launcher activity (the backend stand-in
# runs inside it), lets the start-up work finish and prints the screen that shows.
cd "$(dirname "$0")/.." || exit 1
bash stubs/chat_server.sh || exit 1
mvn -B -q test -Dtest=SpeakIn_Start -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -vE 'Robolectric\] WARN|^Intent = |^Invalid ID'
