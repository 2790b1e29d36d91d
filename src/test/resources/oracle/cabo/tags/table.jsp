<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<ui:table name="lines" text="Order lines" width="80%" blockSize="10">
 <ui:singleSelection text="Pick one" selectedIndex="0"/>
 <ui:column id="qtyColumn"/>
 <ui:columnHeader><ui:sortableTableHeader sortable="ascending" value="qty" prompt="Quantity"/></ui:columnHeader>
 <ui:tableDetail><ui:styledText text="line detail"/></ui:tableDetail>
 <ui:totalRow text="Total" readOnly="true"/>
 <ui:addTableRow text="Add line" rows="2"/>
</ui:table>
