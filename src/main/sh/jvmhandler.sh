#!/bin/sh
# Runs jvmcheck with the system default Java, the java on PATH.
java -cp jvmcheck.jar jvmcheck "$1" "$2"
