#!/usr/bin/perl
# Copy the res/ folders of exploded AARs into OUT/<lib>/res, rewriting what Debian's aapt (v1) cannot read:
#  - <id name="x"/>                     -> <item name="x" type="id"/>
#  - <macro name="m">v</macro>          -> dropped; every @macro/m is replaced by v
#  - <attr format=".." name="android:x"/> inside a styleable -> format dropped (aapt: "already defined")
#  - <dimen name="x">30%</dimen>       -> <item name="x" type="dimen">30%</item> (fractions only so)
#  - @id/x outside values/             -> @+id/x (aapt v1 wants an id declared before it is referenced)
#  - folders qualified -v30 and up are left out (android:lStar, @android:color/system_* ... are API 31+,
#    and framework-res.apk is API 29)
#  - android:X attributes, <attr name="android:X"/> and <item name="android:X"> that framework-res.apk
#    (API 29) lacks, like android:lStar, are dropped
# usage: FRAMEWORK_RES=framework-res.apk sanitize-res.pl OUT AARDIR...   (each AARDIR holds res/, or is a folder of such)
use strict; use warnings; use File::Find; use File::Path qw(make_path); use File::Basename;
my ($out, @libs) = @ARGV;
@libs = map { -d "$_/res" ? $_ : grep { -d "$_/res" } sort glob("$_/*") } @libs;  # a parent folder stands for its children
my (%macro, @files, %fwattr);
my $fw = $ENV{FRAMEWORK_RES} || '/usr/share/android-framework-res/framework-res.apk';
open my $dump, '-|', 'aapt', 'dump', 'resources', $fw or die "aapt: $!";
while (<$dump>) { $fwattr{$1} = 1 if m{spec resource 0x[0-9a-f]+ android:attr/(\w+)} }
close $dump;
die "no attrs read from $fw" unless %fwattr;
my $new = sub { !$fwattr{$_[0]} };
for my $lib (@libs) {
  next unless -d "$lib/res";
  find({ no_chdir => 1, wanted => sub { push @files, [$lib, $File::Find::name] if -f } }, "$lib/res");
}
sub slurp { local $/; open my $f, '<', $_[0] or die "$_[0]: $!"; binmode $f; my $s = <$f>; close $f; $s }
for (@files) {
  my ($lib, $f) = @$_;
  next unless $f =~ m{/values[^/]*/[^/]+\.xml$};
  my $s = slurp($f);
  while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
}
for (@files) {
  my ($lib, $f) = @$_;
  (my $rel = $f) =~ s{^\Q$lib\E/}{};
  next if $rel =~ m{^res/[^/]*-v(3\d|[4-9]\d)(-[^/]*)?/};
  next if $rel =~ m{^res/values-(?:[a-z]{2}|b\+[^/-]+)(?:-r[A-Z]{2})?(?:-[^/]*)?/}; # translations: English only
  $rel =~ s{^res/navigation}{res/xml}; # aapt v1 has no navigation type: graphs become xml resources
  my $dst = "$out/" . basename($lib) . "/$rel";
  make_path(dirname($dst));
  my $s = slurp($f);
  if ($f =~ /\.xml$/) {
    $s =~ s{\@navigation/}{\@xml/}g;
    $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g;
    $s =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item name="$1" type="id"/>}g;
    $s =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
    for (1..3) { $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
    $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
    $s =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    $s =~ s{\s*<attr\s+name="android:(\w+)"\s*/>}{$new->($1) ? '' : $&}ge;
    $s =~ s{\s*<item\s+name="android:(\w+)"\s*>[^<]*</item>}{$new->($1) ? '' : $&}ge;
    $s =~ s{\s+android:(\w+)="[^"]*"}{$new->($1) ? '' : $&}ge unless $rel =~ m{^res/values};
    $s =~ s{<string(\s[^>]*?)(/?)>}{my ($a, $e) = ($1, $2); $a =~ /formatted=/ ? "<string$a$e>" : "<string$a formatted=\"false\"$e>"}ge if $rel =~ m{^res/values}; # aapt v1 refuses several non-positional %s
    $s =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
    $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+)\s*</dimen>}{<item name="$1" type="dimen" format="float">$2</item>}g; # unitless: a float
    $s =~ s{"\@id/}{"\@+id/}g unless $rel =~ m{^res/values};
  }
  open my $o, '>', $dst or die "$dst: $!"; binmode $o; print $o $s; close $o;
}
printf STDERR "sanitize-res: %d files, %d macros\n", scalar(@files), scalar(keys %macro);
