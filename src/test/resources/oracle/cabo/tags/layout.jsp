<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<ui:document>
 <ui:pageLayout title="Orders" quickLinksShown="true">
  <ui:corporateBranding><ui:image source="corp.gif" shortDesc="Corp" borderWidth="0"/></ui:corporateBranding>
  <ui:copyRight><ui:styledText text="(c) Example"/></ui:copyRight>
  <ui:start><ui:flowLayout><ui:link text="Home" destination="home.jsp"/></ui:flowLayout></ui:start>
  <ui:contents>
   <ui:header text="Summary" size="1">
    <ui:borderLayout>
     <ui:left><ui:styledText text="west"/></ui:left>
     <ui:right><ui:rawText><i>east</i></ui:rawText></ui:right>
     <ui:innerTop><ui:styledText text="north"/></ui:innerTop>
     <ui:styledText text="middle"/>
    </ui:borderLayout>
    <ui:tableLayout HAlign="center" borderWidth="1">
     <ui:rowLayout hAlign="left">
      <ui:cellFormat columnSpan="2" wrappingDisabled="true"><ui:separator/></ui:cellFormat>
     </ui:rowLayout>
    </ui:tableLayout>
    <ui:hideShow id="more" disclosed="false" undisclosedText="Show"><ui:styledText text="details"/></ui:hideShow>
   </ui:header>
  </ui:contents>
  <ui:contentFooter width="100%"><ui:styledText text="end"/></ui:contentFooter>
 </ui:pageLayout>
</ui:document>
