<?xml version="1.0" encoding="ISO-8859-1" ?>
<helpset version="2.0">
  <title>Media Annotator Help</title>
  <maps>
    <homeID>overview</homeID>
    <mapref location="annotator.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>annotatorTOC.xml</data>
  </view>
</helpset>
