#!/usr/bin/env bash
# The ad example: builds the app, runs the stand-in server (stubs/server) as its own process, and runs
# host.AdHostExample under Robolectric: it does the Google Mobile Ads host's part for the SDK's two mediation
# adapters (a banner and an interstitial of the stand-in ad server), prints what the adapters told it and writes
# screenshots of the banner's screen and the popup to target/ad-banner.png and target/ad-interstitial.png.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/test-cp.txt):target/aars/test-monitor/classes.jar"
flags="-Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=target/stub-truststore.jks -Djavax.net.ssl.trustStorePassword=changeit -Dstub.dir=target"
java $flags -cp "$cp" stubserver.StubServer &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 1; done
java $flags -Dstub.external=true -Drobolectric.usePreinstrumentedJars=false -Drobolectric.conscryptMode=OFF -cp "$cp" org.junit.runner.JUnitCore host.AdHostExample
