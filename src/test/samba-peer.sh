#!/bin/bash
# The tests' SMB peer: Debian's Samba on 127.0.0.1 and 127.0.0.2 only.
# samba-peer.sh start B   -> config, user, smbd + nmbd under the absolute folder B; waits until both answer
# samba-peer.sh stop B    -> stops them by PID
set -eu
B=$2
if [ "$1" = stop ]; then
    for p in "$B/run/smbd.pid" "$B/run/nmbd.pid" "$B/run/samba-dcerpcd.pid"; do
        [ -f "$p" ] && grep -aqs -e smbd -e nmbd -e samba-dcerpcd "/proc/$(cat "$p")/cmdline" && kill -TERM "$(cat "$p")"
    done
    exit 0
fi
mkdir -p "$B"/{etc,run,lock,state,cache,private,log,ncalrpc,binddns} "$B/share/videos" "$B/share/private"
cat > "$B/etc/smb.conf" <<CONF
[global]
   netbios name = MEDIASRV
   workgroup = WORKGROUP
   server role = standalone server
   interfaces = 127.0.0.1/8 127.0.0.2/8
   bind interfaces only = yes
   nbt client socket address = 127.0.0.1
   smb ports = 445 139
   server min protocol = NT1
   map to guest = Bad User
   guest account = nobody
   name resolve order = lmhosts
   dns proxy = no
   wins support = no
   load printers = no
   printing = bsd
   printcap name = /dev/null
   disable spoolss = yes
   passdb backend = tdbsam:$B/private/passdb.tdb
   private dir = $B/private
   lock directory = $B/lock
   state directory = $B/state
   cache directory = $B/cache
   pid directory = $B/run
   ncalrpc dir = $B/ncalrpc
   binddns dir = $B/binddns
   log file = $B/log/%m.log
[videos]
   path = $B/share/videos
   read only = yes
   guest ok = yes
[private]
   path = $B/share/private
   read only = yes
   valid users = mediauser
CONF
chmod -R a+rX "$B/share"
id mediauser >/dev/null 2>&1 || useradd --system --no-create-home --shell /usr/sbin/nologin mediauser
printf 'mediapass\nmediapass\n' | smbpasswd -c "$B/etc/smb.conf" -s -a mediauser >/dev/null
smbd -s "$B/etc/smb.conf" -F </dev/null >"$B/log/smbd.out" 2>&1 &
echo $! > "$B/run/smbd.pid"
nmbd -s "$B/etc/smb.conf" -F </dev/null >"$B/log/nmbd.out" 2>&1 &
echo $! > "$B/run/nmbd.pid"
for _ in $(seq 100); do
    if ss -ltn | grep -q '127.0.0.1:445 ' && nmblookup -s "$B/etc/smb.conf" -A 127.0.0.1 2>/dev/null | grep -q 'MEDIASRV.*<20>'; then
        exit 0
    fi
    sleep 0.2
done
echo "samba peer did not start" >&2
exit 1
