/*
 * Part of the stand-in for the RFPlayer dongle (stubs/), not product code.
 * Preloaded into the program's JVM: a pseudo-terminal has no modem lines, so jssc's
 * setParams fails on its TIOCMGET/TIOCMSET ioctls. Where the real ioctl fails with
 * ENOTTY or EINVAL, this answers them, keeping the lines it was given. Nothing else changes.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <stdarg.h>
#include <sys/ioctl.h>

static int lines;

int ioctl(int fd, unsigned long request, ...)
{
	static int (*real_ioctl)(int, unsigned long, ...);
	va_list ap;
	void *arg;
	int ret;

	va_start(ap, request);
	arg = va_arg(ap, void *);
	va_end(ap);
	if (!real_ioctl)
		real_ioctl = (int (*)(int, unsigned long, ...)) dlsym(RTLD_NEXT, "ioctl");
	ret = real_ioctl(fd, request, arg);
	if (ret == -1 && (errno == ENOTTY || errno == EINVAL) && arg) {
		if (request == TIOCMGET) {
			*(int *) arg = lines;
			return 0;
		}
		if (request == TIOCMSET) {
			lines = *(int *) arg;
			return 0;
		}
	}
	return ret;
}
