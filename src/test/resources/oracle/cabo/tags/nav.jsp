<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<ui:flowLayout>
 <ui:link text="Help" destination="help.html" targetFrame="_blank"/>
 <ui:button text="Print" onClick="print()"/>
 <ui:breadCrumbs orientation="horizontal"><ui:link text="Shop"/><ui:link text="Orders"/></ui:breadCrumbs>
 <ui:tabs><ui:sideNav selectedIndex="1"><ui:link text="Open"/><ui:link text="Closed"/></ui:sideNav></ui:tabs>
 <ui:train selectedIndex="0"><ui:link text="Step 1"/></ui:train>
 <ui:navigationBar name="pager" destination="next.jsp" minValue="1" maxValue="50" value="11" blockSize="10"/>
 <ui:pageButtonBar><ui:submitButton label="Next"/></ui:pageButtonBar>
 <ui:globalHeader text="Shop" selectedIndex="0"><ui:link text="Cart"/></ui:globalHeader>
 <ui:globalButtons><ui:globalButtonBar><ui:button text="Logout"/></ui:globalButtonBar></ui:globalButtons>
 <ui:footer><ui:link text="Contact"/></ui:footer>
 <ui:quickLinks/>
</ui:flowLayout>
