#!/bin/bash
set -e
for c in androidx.navigation:navigation-fragment:2.3.0 androidx.navigation:navigation-fragment-ktx:2.3.0:x \
  androidx.appcompat:appcompat:1.2.0 androidx.lifecycle:lifecycle-runtime:2.2.0 com.google.android.material:material:1.2.1:x \
  com.squareup.picasso:picasso:2.8:x androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.cardview:cardview:1.0.0 \
  androidx.exifinterface:exifinterface:1.0.0 com.squareup.okhttp3:okhttp:3.10.0:compile junit:junit:4.13.2:test \
  org.robolectric:robolectric:4.18.1:test org.robolectric:android-all:15-robolectric-14663667-2:provided; do
  IFS=: read g a v s <<< "$c"
  [ "$s" = x ] && s="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
  [[ $s = [a-z]* ]] && s="<scope>$s</scope>" || s="<type>aar</type>$s"
  deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>$s</dependency>"
done
cat > pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>micraft.girl</groupId><artifactId>mod</artifactId><version>1</version>
<dependencyManagement><dependencies><dependency><groupId>org.robolectric</groupId><artifactId>nativeruntime-dist-compat</artifactId><version>1.0.19</version></dependency></dependencies></dependencyManagement>
<dependencies>$deps</dependencies>
<build><plugins><plugin><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-maven-plugin</artifactId><version>2.4.21</version><extensions>true</extensions>
<configuration><args><arg>-Xnullability-annotations=@android.annotation:warn</arg></args></configuration>
<executions><execution><id>default-compile</id><configuration><sourceDirs><dir>stubs</dir></sourceDirs></configuration></execution></executions></plugin>
</plugins></build></project>
POM
mvn -q dependency:copy-dependencies -DincludeTypes=aar
cd target
for f in dependency/*.aar; do
  n=${f%.aar}
  unzip -qo $f -d $n
  unzip -qo $n/classes.jar -d classes
  [ -d $n/res ] && aapt2 compile --dir $n/res -o $n.zip && res+=" -R $n.zip"
  packages+=:$(grep -o 'package="[^"]*' $n/AndroidManifest.xml | cut -c10-)
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  $res -R app.zip --auto-add-overlay --extra-packages ${packages#:} --java gen -o app.apk
javac -d classes $(find gen -name '*.java')
cd ..
mvn -B test -Dkotlin.compiler.daemon=false -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dmod.server=file:$PWD/stubs/server" "$@"
