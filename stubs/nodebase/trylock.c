/*
 * Stand-in for trylock, the liveness check of the nodebase runtime, which can't be had:
 * `trylock PIDFILE` exits 1 while a running node holds the lock of its pid file, else 0.
 */
#include <fcntl.h>
#include <sys/file.h>
#include <unistd.h>

int main(int argc, char **argv)
{
    int fd = argc > 1 ? open(argv[1], O_RDONLY) : -1;
    if (fd < 0) return 0;
    if (flock(fd, LOCK_EX | LOCK_NB) != 0) return 1;
    flock(fd, LOCK_UN);
    close(fd);
    return 0;
}
