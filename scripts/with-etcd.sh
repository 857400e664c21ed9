#!/usr/bin/env bash
# Runs a command beside a throwaway etcd on 127.0.0.1 (fresh data dir), with ETCD_HOST and ETCD_GROUP exported.
#   scripts/with-etcd.sh CMD [ARGS...]
# Stops that etcd afterwards and exits with the command's exit code.
set -u
[ $# -gt 0 ] || { echo "usage: $0 CMD [ARGS...]" >&2; exit 2; }
command -v etcd >/dev/null || { echo "etcd is missing: apt-get install etcd-server" >&2; exit 2; }
[ "$(uname -m)" = aarch64 ] && export ETCD_UNSUPPORTED_ARCH=arm64
export ETCDCTL_API=3

data_dir=$(mktemp -d)
etcd_pid=
stop() { [ -n "$etcd_pid" ] && kill "$etcd_pid" 2>/dev/null && wait "$etcd_pid" 2>/dev/null; rm -rf "$data_dir"; }
trap stop EXIT

for _ in 1 2 3 4 5; do # a random port pair, another one if etcd cannot bind it
  port=$((20000 + RANDOM % 20000))
  export ETCD_HOST="http://127.0.0.1:$port"
  rm -rf "$data_dir/etcd"
  etcd --name with-etcd --data-dir "$data_dir/etcd" \
    --listen-client-urls "$ETCD_HOST" --advertise-client-urls "$ETCD_HOST" \
    --listen-peer-urls "http://127.0.0.1:$((port + 1))" --initial-advertise-peer-urls "http://127.0.0.1:$((port + 1))" \
    --initial-cluster "with-etcd=http://127.0.0.1:$((port + 1))" >"$data_dir/etcd.log" 2>&1 &
  etcd_pid=$!
  for _ in $(seq 100); do
    etcdctl --endpoints "$ETCD_HOST" endpoint health >/dev/null 2>&1 && break 2
    kill -0 "$etcd_pid" 2>/dev/null || break
    sleep 0.2
  done
  kill "$etcd_pid" 2>/dev/null; wait "$etcd_pid" 2>/dev/null; etcd_pid=
done
[ -n "$etcd_pid" ] || { echo "etcd did not start" >&2; cat "$data_dir/etcd.log" >&2; exit 1; }

export ETCD_GROUP=${ETCD_GROUP:-/com/cyvolio/channel/default}
"$@"
